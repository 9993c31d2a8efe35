/*
 * enabled is the only stored flag, and isEnabled and isDarkMode just read it. isDarkMode(context)
 * ignores the flag and reads the night bits of the system uiMode.
 */
package app.camera.util2

import android.content.Context
import android.content.res.Configuration

/**
 * Whether the camera screens use their dark skin. CameraActivity sets it from the skin setting
 * (dark, light, or following the system).
 */
object DarkModeUtils {

    /**
     * Starts false, so the dark skin is off until something sets this.
     */
    var enabled = false

    val isEnabled: Boolean
        get() = enabled

    val isDarkMode: Boolean
        get() = enabled

    /** Whether the system is in night mode. */
    fun isDarkMode(context: Context): Boolean =
        (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
}
