/*
 * Sends analytics events to a fixed list of trackers: the constructor puts a FlurryTracker first
 * and a FabricTracker second, and start initializes each of them with the stored context and opens
 * their sessions, once per instance. The companion holds one instance, so init must run before
 * getInstance. Events are built through createSimpleEvent, then createTypedEvent, then
 * createEvent, which defaults the category to the custom Fabric type. logEvent reads the stored
 * Firebase consent from GdprManager on every call and forwards the event only when it is granted.
 */
package app.analytics

import android.content.Context
import app.util.Logger
import app.consent.GdprManager
import com.lanlaza.app.singplay.common.analytics.FabricEventType

class AnalyticsManager {

    /**
     * Holds the Flurry tracker, which is also the first entry in trackers.
     */
    private var defaultTracker: AnalyticsTracker? = null;

    private val appContext : Context;
    private var fabricTracker : AnalyticsTracker? = null;
    /**
     * Insertion order sets the call order for logEvent and the session loops: Flurry first, then
     * Fabric.
     */
    private var trackers: ArrayList<AnalyticsTracker>;

    private constructor( context: Context ) : super() {
        Logger.debug("AnalyticsManager", "init :");

        this.appContext = context;
        this.trackers = ArrayList<AnalyticsTracker>();

        // The tracker is created here but not initialized; start does that through
        // initDefaultTracker.
        this.defaultTracker = FlurryTracker();
        this.trackers.add(this.defaultTracker!!);

        // build flavour
        when ( "Google" ) {
            "Google"-> {
                fabricTracker = FabricTracker(appContext);
                trackers.add(fabricTracker!!);
            }
        };
    }

    private fun initDefaultTracker() {
                this.defaultTracker?.initialize(this.appContext);
                }

    private fun initFabricTracker() {
                this.fabricTracker?.initialize(this.appContext);
                }

    companion object {

        /**
         * Replaces any earlier instance, so a second call gives a new manager whose initialized
         * flag is false again.
         */
        fun init(context: Context) : Unit {
                INSTANCE = AnalyticsManager( context );
                }

        /**
         * lateinit: calling getInstance before init throws UninitializedPropertyAccessException.
         */
        private lateinit var INSTANCE: AnalyticsManager;

        fun getInstance( ) : AnalyticsManager {
                return INSTANCE
                }
        }

    /**
     * Guards start so it runs once per instance, and keeps endSessions from doing anything before
     * start.
     */
    private var initialized = false;


    /**
     * Trackers are initialized before sessions start, and the flag is set only at the end, so if
     * any step throws, a later call to start runs the whole sequence again.
     */
    fun start() : Unit {
        if ( !initialized ) {
            this.initDefaultTracker();
            // build flavour
            when ( "Google" ) {
                "Google"-> { this.initFabricTracker() };
            };

            this.startSessions(this.appContext);
            initialized = true;
        }
    }

    fun onStart( context: Context ) : Unit {

                }

    fun onStop( context: Context ) : Unit {

                }

    /**
     * For example, createSimpleEvent("x") gives AnalyticsEvent("x", null, the custom Fabric type).
     */
    fun createSimpleEvent(name: String) : AnalyticsTracker.AnalyticsEvent {
        return createTypedEvent( name, null );
                }

    fun createTypedEvent(name: String, action: String?) : AnalyticsTracker.AnalyticsEvent {
        return createEvent( name, action, FabricEventType.FABRIC_EVENT_TYPE_CUSTOM.eventType );
                }

    /**
     * The category decides which path FabricTracker.logEvent uses.
     */
    fun createEvent( name: String, action: String?, category: String?) : AnalyticsTracker.AnalyticsEvent {
                return AnalyticsTracker.AnalyticsEvent(name, action, category);
                }

    /**
     * Without consent the event is dropped, not queued. This method does not check initialized.
     */
    fun logEvent( event: AnalyticsTracker.AnalyticsEvent) : Unit {
                if ( GdprManager.getInstance(this.appContext).isFirebaseAllowed() ) {
                    for (tracker in this.trackers) {
                        tracker.logEvent(event);
                    }
                }
                }

    fun startSessions(context: Context) : Unit {
        // Every tracker must implement AnalyticsTracker.SessionListener, or this cast throws
        // ClassCastException.
        for (tracker in this.trackers) {
            (tracker as AnalyticsTracker.SessionListener).startSession(context);
        }
    } //StartSessions

    /**
     * Does nothing if start never completed on this instance.
     */
    fun endSessions(context: Context) : Unit {
        if ( initialized ) {
            for (tracker in this.trackers) {
                (tracker as AnalyticsTracker.SessionListener).endSession(
                        context
                );
            }
        } //if
    } //EndSessions

}
