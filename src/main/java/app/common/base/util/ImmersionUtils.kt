/*
 * Detects the vendor by Build.MANUFACTURER equal to Xiaomi, or Build.DISPLAY containing Flyme,
 * both ignoring case; no version is checked.
 */
package app.common.base.util

import android.os.Build

object ImmersionUtils {

    /**
     * True on vendor systems (MIUI, Flyme) whose status bar text colour follows their own switch
     * rather than the platform's light-status-bar flag; pages there get a half-transparent bar.
     */
    @JvmStatic
    fun isSupported(): Boolean =
        Build.MANUFACTURER.equals("Xiaomi", ignoreCase = true) || Build.DISPLAY.contains("Flyme", ignoreCase = true)
}
