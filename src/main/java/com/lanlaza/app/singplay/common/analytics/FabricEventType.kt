/*
 * Maps each analytics event category to the lowercase type string it is reported under.
 */
package com.lanlaza.app.singplay.common.analytics

enum class FabricEventType(val eventType: String) {

    FABRIC_EVENT_TYPE_CUSTOM("custom"),
    FABRIC_EVENT_TYPE_SHARE("share"),
    FABRIC_EVENT_TYPE_AD("ad"),
    FABRIC_EVENT_TYPE_PURCHASE("purchase");


}
