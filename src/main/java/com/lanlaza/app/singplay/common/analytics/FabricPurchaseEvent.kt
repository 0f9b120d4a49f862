/*
 * Keys for purchase event attributes, each paired with the camel-case string it is logged under.
 */
package com.lanlaza.app.singplay.common.analytics

enum class FabricPurchaseEvent(val eventName: String) {

    PRICE("price"),
    CURRENCY("currency"),
    ITEM_NAME("itemName"),
    ITEM_TYPE("itemType"),
    ITEM_ID("itemId"),
    SUCCESS("success");
}
