package app.analytics

import android.content.Context
import c.d.a.c.b_2
import c.d.a.c.g0
import c.d.a.c.m
import c.d.a.c.w
import c.d.a.e.j
import com.lanlaza.app.singplay.common.analytics.EventName
import com.lanlaza.app.singplay.common.analytics.FabricPurchaseEvent
import com.lanlaza.app.singplay.common.analytics.FabricShareEvent
import java.math.BigDecimal
import java.util.Currency
import java.util.Locale

/**
 * The session hooks are empty, so session calls reach this tracker without effect.
 */
class FabricTracker(context: Context) : Tracker(), Tracker.TrackerSession {

    private var eventList: MutableMap<String, String>;

    override fun startSession(context: Context) {
    }

    override fun endSession(context: Context) {
    }

    init {
        this.eventList = mutableMapOf<String, String>();
    }

    override fun initialize(context: Context) {
        val isDebug : Boolean = false;

        var thisAppAttrKey = c.d.a.a_2.a_3();
        var thisAppAttrValue = j.d_2();

        thisAppAttrValue.a(false);
        thisAppAttrKey.a( thisAppAttrValue.a() );

        val fabricConfig = d.a.a.a.c_2.c_3( context );
        fabricConfig.a( thisAppAttrKey.a() );
        fabricConfig.a(isDebug);

        d.a.a.a.c_2.d(fabricConfig.a());
       }

    override fun logEvent(event: Tracker.AnalyticsEvent) {
        // Routes on event.value; any value not in EventTypes falls through to the custom path.
        when ( event.value ) {
            EventTypes.shareType -> logShareEvent( event )
            EventTypes.adType -> logAdEvent( event )
            EventTypes.purchaseType -> logPurchaseEvent( event )
            else -> {
                logCustomEvent( event );
            };
        }
    }

    private fun logCustomEvent( event: Tracker.AnalyticsEvent) : Unit {
        var thisEvent : m? = null;
        // The name is event.name alone when action is null, otherwise the two joined by an
        // underscore. For example, "play" and "start" give "play_start".
        val eventNamespace : String =
                if ( event.action==null )
                    event.name;
                else
                    event.name + '_' + event.action;

        thisEvent = m( eventNamespace  );
        val eventEntries: MutableSet<MutableMap.MutableEntry<String, String>> = event.params.entries
        for ( entry in eventEntries ) {
            val thisRecord: MutableMap.MutableEntry<String, String> = entry
            val attrKey: String = thisRecord.key;
            val attrValue: String = thisRecord.value;

            // Each attribute is also printed to standard output.
            println("${attrKey}=${attrValue}");
            thisEvent.a(attrKey, attrValue);
        }

        b_2.o().a(thisEvent);
   }

    private fun logShareEvent( event: Tracker.AnalyticsEvent ) : Unit {
        var thisEvent: g0 = g0();
        // Share events take a fixed key from EventName.EVENTNAME with event.name as its value,
        // rather than being named after event.name.
        val eventNamespace: String = EventName.EVENTNAME.eventName;
        thisEvent.a( eventNamespace, event.name );

        val eventEntries: MutableSet<MutableMap.MutableEntry<String, String>> = event.params.entries
        for ( entry in eventEntries ) {
            val thisRecord: MutableMap.MutableEntry<String, String> = entry

            val attrKey: String = thisRecord.key;
            val attrValue: String = thisRecord.value;

            // Known FabricShareEvent keys go to their own setters; any other key is added as a
            // plain attribute.
            when ( attrKey ) {
                FabricShareEvent.METHOD.eventName -> {
                    thisEvent.d( attrValue );
                };
                FabricShareEvent.CONTENT_NAME.eventName -> {
                    thisEvent.b( attrValue );
                };
                FabricShareEvent.CONTENT_TYPE.eventName -> {
                    thisEvent.c( attrValue );
                };
                FabricShareEvent.CONTENT_ID.eventName -> {
                    thisEvent.a( attrValue );
                };
                else -> {
                    thisEvent.a( attrKey, attrValue );
                };
            }
        }
        b_2.o().a(thisEvent);
    }

    private fun logPurchaseEvent( event: Tracker.AnalyticsEvent ) : Unit {
        var thisEvent = w();

        val eventNamespace: String = EventName.EVENTNAME.eventName;
        thisEvent.a( eventNamespace, event.name );

        val eventEntries: MutableSet<MutableMap.MutableEntry<String, String>> = event.params.entries
        for ( entry in eventEntries ) {
            val thisRecord: MutableMap.MutableEntry<String, String> = entry

            val attrKey: String = thisRecord.key;
            val attrValue: String = thisRecord.value;

            when ( attrKey ) {
                FabricPurchaseEvent.PRICE.eventName -> {
                    thisEvent.b( BigDecimal.valueOf( attrValue.toDouble() ) );
                };
                FabricPurchaseEvent.CURRENCY.eventName -> {
                    // The currency comes from the default locale, not from attrValue.
                    // Currency.getInstance throws IllegalArgumentException if that locale has no
                    // supported country.
                    thisEvent.a( Currency.getInstance( Locale.getDefault() ) );
                };
                FabricPurchaseEvent.ITEM_NAME.eventName -> {
                    thisEvent.b( attrValue );
                };
                FabricPurchaseEvent.ITEM_TYPE.eventName -> {
                    thisEvent.c( attrValue );
                };
                FabricPurchaseEvent.ITEM_ID.eventName -> {
                    thisEvent.a( attrValue );
                };
                FabricPurchaseEvent.SUCCESS.eventName -> {
                    // toBoolean is true only for "true", ignoring case; "1" or "yes" give false.
                    thisEvent.a( (attrValue.toBoolean()) )
                };
                else -> {
                    thisEvent.a( attrKey, attrValue );
                }
            } //When
        }

        b_2.o().a(thisEvent);
    }

    private fun logAdEvent( event: Tracker.AnalyticsEvent ) : Unit {
        var thisEvent: m? = null ;
        // Naming matches custom events: name, plus "_" and action when action is present.
        val eventNamespace: String = if ( event.action == null ) event.name else event.name + '_' + event.action;
        thisEvent = m( eventNamespace );

        val eventEntries: MutableSet<MutableMap.MutableEntry<String, String>> = event.params.entries
        for ( entry in eventEntries ) {
            val thisRecord: MutableMap.MutableEntry<String, String> = entry

            val attrKey: String = thisRecord.key;
            val attrValue: String = thisRecord.value;

            println("${attrKey}=${attrValue}");
            thisEvent.a(attrKey, attrValue);
        }

        b_2.o().a(thisEvent);
    }
}
