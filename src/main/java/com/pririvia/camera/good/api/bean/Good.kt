/*
 * Holds the price and sale state of a good, with a string code for each sale state.
 */
package com.pririvia.camera.good.api.bean

/**
 * Price and sale state of a good
 */
open class Good {
    var amount: Double = 0.0
    /**
     * This default matches amount 0.0 in CNY, but it is a plain field and is not updated when
     * amount or currency change.
     */
    var priceText: String = "¥0.0"
    var currency: String = "CNY"
    var state: State = State.NORMAL
    var available: Boolean = true

    enum class State(val type: String) {
        NORMAL("null"),
        COMING_SOON("comingSoon"),
        ICE_POINT("icePoint"),
        LIMITED_FREE("limitedFree"),
        LIMITED_BUY_OPEN("limitedBuy-open"),
        LIMITED_CLOSE("limitedBuy-close"),
        VIP("vip"),
        ACTIVITY("activity");

        companion object {
            /**
             * Matches the exact string, so "vip" gives VIP but "VIP" or any unmatched text gives
             * NORMAL.
             */
            fun fromType(type: String): State {
                return when (type) {
                    LIMITED_CLOSE.type -> LIMITED_CLOSE
                    ICE_POINT.type -> ICE_POINT
                    LIMITED_BUY_OPEN.type -> LIMITED_BUY_OPEN
                    VIP.type -> VIP
                    LIMITED_FREE.type -> LIMITED_FREE
                    COMING_SOON.type -> COMING_SOON
                    else -> NORMAL
                }
            }
        }
    }
}
