/*
 * Reads and writes this activity window's brightness override.
 */
package app.camera.util2

import android.app.Activity

fun Activity.getScreenBrightness(): Float {
    return window.attributes.screenBrightness
}

fun Activity.setScreenBrightness(brightness: Float) {
    val window = this.window
    val lp = window.attributes
    // Out-of-range values such as 1.5 become -1, which hands brightness back to the system
    // setting.
    if (brightness > 1 || brightness < 0) {
        lp.screenBrightness = -1f
    } else {
        lp.screenBrightness = brightness
    }
    window.attributes = lp
}
