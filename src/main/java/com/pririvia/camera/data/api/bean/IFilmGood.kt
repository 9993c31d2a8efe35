/*
 * Maps a film good's special string to a SpecialGood category.
 */
package com.pririvia.camera.data.api.bean

interface IFilmGood {

    var special: String

    /**
     * Matching is exact and case-sensitive, so any unlisted value yields NORMAL; for example,
     * "limitedBuy" without its suffix maps to NORMAL.
     */
    val specialGood: SpecialGood
        get() = when (special) {
            "comingSoon" -> SpecialGood.COMING_SOON
            "limitedFree" -> SpecialGood.LIMITED_FREE
            "limitedBuy-open" -> SpecialGood.LIMITED_BUY_OPEN
            "limitedBuy-close" -> SpecialGood.LIMITED_BUY_CLOSE
            "vip" -> SpecialGood.VIP
            "icePoint" -> SpecialGood.ICE_POINT
            else -> SpecialGood.NORMAL
        }
}
