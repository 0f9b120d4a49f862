/*
 * Converts generic AnalyticsEvent objects into Crashlytics Answers events. initialize starts
 * Fabric with an enabled Crashlytics core, and AnalyticsManager.start calls it before it opens any
 * session. logEvent routes each event by its category: share and purchase events fill typed
 * Answers fields from matching parameter keys, while ad events and any other category become
 * CustomEvents named from the name and action. Parameters with no matching key become custom
 * attributes. The session callbacks are empty.
 */
package app.analytics

import android.content.Context
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.crashlytics.android.answers.PurchaseEvent
import com.crashlytics.android.answers.ShareEvent
import com.crashlytics.android.core.CrashlyticsCore
import com.lanlaza.app.singplay.common.analytics.EventName
import com.lanlaza.app.singplay.common.analytics.FabricPurchaseEvent
import com.lanlaza.app.singplay.common.analytics.FabricShareEvent
import java.math.BigDecimal
import java.util.Currency
import io.fabric.sdk.android.Fabric

class FabricTracker(context: Context) : AnalyticsTracker(), AnalyticsTracker.SessionListener {

    private var eventList: MutableMap<String, String>;

    override fun startSession(context: Context) {
    }

    override fun endSession(context: Context) {
    }

    init {
        this.eventList = mutableMapOf<String, String>();
    }

    /**
     * Fabric is built as not debuggable, with the Crashlytics core explicitly enabled, and then
     * started through Fabric.with.
     */
    override fun initialize(context: Context) {
        val isDebug : Boolean = false;

        var crashlyticsBuilder = Crashlytics.Builder();
        var coreBuilder = CrashlyticsCore.Builder();

        coreBuilder.disabled(false);
        crashlyticsBuilder.core( coreBuilder.build() );

        val fabricConfig = Fabric.Builder( context );
        fabricConfig.kits( crashlyticsBuilder.build() );
        fabricConfig.debuggable(isDebug);

        Fabric.with(fabricConfig.build());
       }

    override fun logEvent(event: AnalyticsTracker.AnalyticsEvent) {
        // Routes on event.category; any value not in EventTypes falls through to the custom path.
        when ( event.category ) {
            EventTypes.shareType -> logShareEvent( event )
            EventTypes.adType -> logAdEvent( event )
            EventTypes.purchaseType -> logPurchaseEvent( event )
            else -> {
                logCustomEvent( event );
            };
        }
    }

    /**
     * Every parameter becomes a custom attribute under its own key.
     */
    private fun logCustomEvent( event: AnalyticsTracker.AnalyticsEvent) : Unit {
        var thisEvent : CustomEvent? = null;
        // Joins name and action with an underscore: name "level" with action "win" gives
        // "level_win", and a null action gives just "level".
        val eventNamespace : String =
                if ( event.action==null )
                    event.name;
                else
                    event.name + '_' + event.action;

        thisEvent = CustomEvent( eventNamespace  );
        for ( entry in event.params.entries ) {
            val attrKey: String = entry.key;
            val attrValue: String = entry.value;

            // Writes each pair to standard output before attaching it.
            println("${attrKey}=${attrValue}");
            thisEvent.putCustomAttribute(attrKey, attrValue);
        }

        Answers.getInstance().logCustom(thisEvent);
   }

    /**
     * The event name is not the Answers event type here; it is stored as a custom attribute under
     * the EventName.EVENTNAME key.
     */
    private fun logShareEvent( event: AnalyticsTracker.AnalyticsEvent ) : Unit {
        var thisEvent: ShareEvent = ShareEvent();
        val eventNamespace: String = EventName.EVENTNAME.eventName;
        thisEvent.putCustomAttribute( eventNamespace, event.name );

        for ( entry in event.params.entries ) {
            val attrKey: String = entry.key;
            val attrValue: String = entry.value;

            // Keys that match a FabricShareEvent name go to the typed setters. Any other key falls
            // through to a custom attribute.
            when ( attrKey ) {
                FabricShareEvent.METHOD.eventName -> {
                    thisEvent.putMethod( attrValue );
                };
                FabricShareEvent.CONTENT_NAME.eventName -> {
                    thisEvent.putContentName( attrValue );
                };
                FabricShareEvent.CONTENT_TYPE.eventName -> {
                    thisEvent.putContentType( attrValue );
                };
                FabricShareEvent.CONTENT_ID.eventName -> {
                    thisEvent.putContentId( attrValue );
                };
                else -> {
                    thisEvent.putCustomAttribute( attrKey, attrValue );
                };
            }
        }
        Answers.getInstance().logShare(thisEvent);
    }

    private fun logPurchaseEvent( event: AnalyticsTracker.AnalyticsEvent ) : Unit {
        var thisEvent = PurchaseEvent();

        val eventNamespace: String = EventName.EVENTNAME.eventName;
        thisEvent.putCustomAttribute( eventNamespace, event.name );

        for ( entry in event.params.entries ) {
            val attrKey: String = entry.key;
            val attrValue: String = entry.value;

            // Matches the same way as the share path, against FabricPurchaseEvent names.
            when ( attrKey ) {
                FabricPurchaseEvent.PRICE.eventName -> {
                    thisEvent.putItemPrice( BigDecimal.valueOf( attrValue.toDouble() ) );
                };
                FabricPurchaseEvent.CURRENCY.eventName -> {
                    // attrValue is the ISO 4217 code, for example "EUR". Currency.getInstance
                    // throws IllegalArgumentException for a code it does not know.
                    thisEvent.putCurrency( Currency.getInstance( attrValue ) );
                };
                FabricPurchaseEvent.ITEM_NAME.eventName -> {
                    thisEvent.putItemName( attrValue );
                };
                FabricPurchaseEvent.ITEM_TYPE.eventName -> {
                    thisEvent.putItemType( attrValue );
                };
                FabricPurchaseEvent.ITEM_ID.eventName -> {
                    thisEvent.putItemId( attrValue );
                };
                FabricPurchaseEvent.SUCCESS.eventName -> {
                    // toBoolean returns true only for "true" in any letter case; every other
                    // value, such as "1" or "yes", gives false.
                    thisEvent.putSuccess( (attrValue.toBoolean()) )
                };
                else -> {
                    thisEvent.putCustomAttribute( attrKey, attrValue );
                }
            } //When
        }

        Answers.getInstance().logPurchase(thisEvent);
    }

    /**
     * Built exactly like a custom event, with the same name_action rule, and logged through
     * logCustom, so Answers gets no separate ad type.
     */
    private fun logAdEvent( event: AnalyticsTracker.AnalyticsEvent ) : Unit {
        var thisEvent: CustomEvent? = null ;
        val eventNamespace: String = if ( event.action == null ) event.name else event.name + '_' + event.action;
        thisEvent = CustomEvent( eventNamespace );

        for ( entry in event.params.entries ) {
            val attrKey: String = entry.key;
            val attrValue: String = entry.value;

            println("${attrKey}=${attrValue}");
            thisEvent.putCustomAttribute(attrKey, attrValue);
        }

        Answers.getInstance().logCustom(thisEvent);
    }
}
