/*
 * Film135Skin with only bgDownRes changed. Dark mode picks the prism100 backgrounds by screen
 * shape, while light mode keeps the parent's white backgrounds; a tall screen in light mode gives
 * camera_bg_down_whole_white.
 */
package app.camera.skin

import app.camera.util2.DarkModeUtils
import app.device.DeviceInfo2
import com.pririvia.camera.camera.R

class Prism100Skin : Film135Skin() {
    override val bgDownRes: Int
        get() {
            return if (DeviceInfo2.isTallScreen) {
                if (DarkModeUtils.isDarkMode) R.mipmap.camera_bg_down_whole_prism100 else R.mipmap.camera_bg_down_whole_white
            } else {
                if (DarkModeUtils.isDarkMode) R.mipmap.camera_bg_down_prism100 else R.mipmap.camera_bg_down_white
            }
        }
}
