/*
 * Tracks per-type state in AppPreferences with two boolean keys built from the type number, so
 * each TRY_ORIGINAL_TYPE constant needs a distinct value.
 */
package app.camera.filter.model

import app.device.AppPreferences

object TryOriginalState {
    /**
     * 必须唯一
     *
     * 风格类型
     */
    const val TRY_ORIGINAL_TYPE_1 = 1
    const val TRY_ORIGINAL_TYPE_2 = 2
    const val TRY_ORIGINAL_TYPE_3 = 3

    const val TRY_ORIGINAL_TYPE_4 = 4
    const val TRY_ORIGINAL_TYPE_5 = 5
    const val TRY_ORIGINAL_TYPE_6 = 6
    const val TRY_ORIGINAL_TYPE_7 = 7
    const val TRY_ORIGINAL_TYPE_8 = 8
    const val TRY_ORIGINAL_TYPE_9 = 9

    const val TRY_ORIGINAL_TYPE_10 = 10
    const val TRY_ORIGINAL_TYPE_11 = 11
    const val TRY_ORIGINAL_TYPE_12 = 12


    fun markTryOriginalShown(type: Int) {
        AppPreferences.instance.putBoolean("needShowTryOriginalType$type", false)
    }

    /**
     * True only once markTryOriginalShown(type) has run and markTryOriginalChecked(type) has not.
     * For example, type 3 gives true after the first call alone and false after both.
     */
    fun isTryOriginalDismissed(type: Int): Boolean {
        return !AppPreferences.instance.getBoolean("needShowTryOriginalType$type", true)
                && !AppPreferences.instance.getBoolean("hadCheckTryOriginalType$type", false)
    }

    /**
     * Defaults to true until markTryOriginalShown stores false.
     */
    fun needShowTryOriginal(type: Int): Boolean {
        return AppPreferences.instance.getBoolean("needShowTryOriginalType$type", true)
    }


    fun markTryOriginalChecked(type: Int) {
        AppPreferences.instance.putBoolean("hadCheckTryOriginalType$type", true)
    }
}
