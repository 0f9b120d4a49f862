/*
 * Category strings that FabricTracker.logEvent matches to choose how an event is logged.
 */
package app.analytics

interface EventTypes {
        companion object {
                    val shareType: String = "share"
                    val adType: String = "ad"
                    val purchaseType: String = "purchase"
                }
}
