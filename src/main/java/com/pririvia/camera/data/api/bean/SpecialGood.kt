/*
 * Maps the special-offer state strings of goods to enum constants, each constant keeping its
 * string in value.
 */
package com.pririvia.camera.data.api.bean

enum class SpecialGood(val value: String) {
    NORMAL("null"),             //普通商品
    COMING_SOON("comingSoon"),  //即将上线
    ICE_POINT("icePoint"),      //冰点商品
    LIMITED_FREE("limitedFree"),  //限免商品
    LIMITED_BUY_OPEN("limitedBuy-open"),  //正在限时购买，在购买有效时间内
    LIMITED_BUY_CLOSE("limitedBuy-close"),   //限时购买商品已过期
    VIP("vip");                 //VIP独有

    companion object {
        /**
         * Exact, case-sensitive match on value; any other string, including "null" itself, returns
         * NORMAL, so "limitedBuy-open" gives LIMITED_BUY_OPEN and "Vip" gives NORMAL.
         */
        fun getState(type: String): SpecialGood {
            return when (type) {
                LIMITED_FREE.value -> LIMITED_FREE
                COMING_SOON.value -> COMING_SOON
                ICE_POINT.value -> ICE_POINT
                LIMITED_BUY_OPEN.value -> LIMITED_BUY_OPEN
                LIMITED_BUY_CLOSE.value -> LIMITED_BUY_CLOSE
                VIP.value -> VIP
                else -> NORMAL
            }
        }
    }
}
