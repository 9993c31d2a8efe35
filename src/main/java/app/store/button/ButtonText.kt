/*
 * Holds string keys for button and text states. The store prefix covers store list buttons, and
 * the detail prefix covers detail page buttons and price or free labels. Callers must match these
 * exact values, since the keys are compared as plain strings.
 */
package app.store.button

object ButtonText {
    const val STORE_TRY_BUTTON = "storeTryButton"
    const val STORE_USE_BUTTON = "storeUseButton"
    const val STORE_PRO_BUTTON = "storeProButton"
    const val STORE_FREE_BUTTON = "storeFreeButton"
    const val STORE_LIMITED_FREE_BUTTON = "storeLimitedFreeButton"
    const val STORE_PAY_BUTTON = "storePayButton"
    /**
     * Unlike STORE_PAY_BUTTON, this key names the text shown on the pay button rather than the
     * button state.
     */
    const val STORE_PAY_BUTTON_TEXT = "storePayButtonTextString"
    const val STORE_COMING_BUTTON = "storeComingButton"
    const val STORE_CLOSE_BUTTON = "storeCloseButton"
    const val STORE_ACTIVITY_BUTTON = "storeActivityButton"
    const val STORE_NULL_BUTTON = "storeNullButton"

    // Detail page keys
    const val DETAIL_TRY_BUTTON = "detailTryButton"
    const val DETAIL_USE_BUTTON = "detailUseButton"
    const val DETAIL_PRO_BUTTON = "detailProButton"
    const val DETAIL_FREE_BUTTON = "detailFreeButton"
    const val DETAIL_PAY_BUTTON = "detailPayButton"
    const val DETAIL_COMING_BUTTON = "detailComingButton"
    const val DETAIL_CLOSE_BUTTON = "detailColseButton"

    /**
     * These detail keys name text labels, such as free, limited free and price, rather than
     * buttons.
     */
    const val DETAIL_NULL_TEXT = "detailNullText"
    const val DETAIL_LIMITED_FREE_TEXT = "detailLimitedFreeText"
    const val DETAIL_FREE_TEXT = "detailFreeText"
    const val DETAIL_PRICE_TEXT = "detailPriceText"
    const val DETAIL_PRICE_TEXT_STRING = "detailPriceTextString"
}
