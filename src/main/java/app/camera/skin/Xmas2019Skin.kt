/*
 * Extends Film135Skin with id STYLE_2019XMAS135 and overrides nearly every slot, though many
 * overrides restate the parent's values (frame, countBgRes, bgDownRes, dataBgRes, scrollBgRes,
 * timerCounterRes). overlayIds, decorIds, mockIds, overlayAlpha and scale are inherited, so the
 * 0.45f overlay alpha still applies. The xmas19 artwork appears mostly in dark mode, while several
 * light-mode branches fall back to the generic white resources.
 */
package app.camera.skin

import app.camera.util2.DarkModeUtils
import app.device.DeviceInfo2
import com.pririvia.camera.camera.R
import com.pririvia.camera.camera.util.cameraSkin.SkinRes
import com.pririvia.camera.data.api.bean.FilmCameraSkinStyle
import com.pririvia.camera.data.api.bean.Frame

class Xmas2019Skin : Film135Skin() {
    override val shutterBgRes: Int
        get() = if (DarkModeUtils.isDarkMode) R.mipmap.camera_shutter_bg_xmas19 else R.mipmap.camera_shutter_bg_xmas19_white

    /**
     * Only dark mode gets the xmas19 flash selector; light mode returns the generic
     * camera_flash_selector_white.
     */
    override val flashSelectorRes: Int
        get() = if (DarkModeUtils.isDarkMode) R.drawable.camera_flash_xmas19_selector else R.drawable.camera_flash_selector_white

    override val frame: Frame
        get() = Frame.FRAME_135

    override val countBgRes: Int
        get() = R.mipmap.camera_count_bg

    /**
     * One pressed shutter image for both modes, as with shutterRes.
     */
    override val shutterPreRes: Int
        get() = R.mipmap.camera_shutter_xmas19_pre

    override val scrollCoverRes: Int
        get() = R.mipmap.camera_scroll_cover

    override val albumCoverRes: Int
        get() = if (DarkModeUtils.isDarkMode) R.drawable.camera_album_cover_xmas19_selector else R.drawable.camera_album_cover_xmas19_selector_white

    override val timerStickRes: Int
        get() = if (DarkModeUtils.isDarkMode) R.mipmap.camera_timer_stick_xmas else R.mipmap.camera_timer_stick_xmas_white

    override val scrollBtnRes: Int
        get() = SkinRes.NONE.value

    override val svgaSkinRes: Int
        get() = SkinRes.NONE.value

    /**
     * Returns the same ids as switchSelectorRes, including the generic
     * camera_switch_selector_white in light mode.
     */
    override val sizeSwitchRes: Int
        get() = if (DarkModeUtils.isDarkMode) R.drawable.camera_switch_xmas19_selector else R.drawable.camera_switch_selector_white

    /**
     * Same ids and logic as Film135Skin's bgDownRes.
     */
    override val bgDownRes: Int
        get() {
            return if (DeviceInfo2.isTallScreen) {
                if (DarkModeUtils.isDarkMode) R.mipmap.camera_bg_down_whole else R.mipmap.camera_bg_down_whole_white
            } else {
                if (DarkModeUtils.isDarkMode) R.mipmap.camera_bg_down else R.mipmap.camera_bg_down_white
            }
        }

    override val id: Int
        get() = FilmCameraSkinStyle.STYLE_2019XMAS135.ordinal

    /**
     * A single snowflake effect for both modes, where the parent returns SkinRes.NONE.value.
     */
    override val screenEffectRes: Int
        get() = R.mipmap.camera_screen_snowflake

    /**
     * Light mode gives camera_timer_stick_xmas_white, the same id that timerStickRes returns.
     */
    override val timerStickPreRes: Int
        get() = if (DarkModeUtils.isDarkMode) R.mipmap.camera_timer_stick_xmas_pre else R.mipmap.camera_timer_stick_xmas_white

    override val focusRes: Int
        get() = R.drawable.common_camera_focus

    /**
     * Builds two entries: the per-mode cover that Film135Skin uses first, then camera_snowflake in
     * both modes. For example, dark mode gives camera_mock followed by camera_snowflake.
     */
    override val frameIds: MutableList<Int>
        get() = mutableListOf(if (DarkModeUtils.isDarkMode) R.mipmap.camera_mock else R.mipmap.camera_viewcover_white, R.mipmap.camera_snowflake)

    override val filmWindowRes: Int
        get() = if (DarkModeUtils.isDarkMode) R.drawable.camera_film_window_xmas19_selector else R.drawable.camera_film_window_xmas19_selector_white

    override val switchFrontRes: Int
        get() = R.mipmap.camera_switch_front_xmas19

    override val scrollBtnPreRes: Int
        get() = SkinRes.NONE.value

    override val flashRes: Int
        get() = R.mipmap.camera_flash

    override val timerCounterRes: Int
        get() = R.mipmap.camera_timer_counter

    override val dataBgRes: Int
        get() = if (DarkModeUtils.isDarkMode) R.mipmap.camera_data_bg else R.mipmap.camera_data_bg_white

    /**
     * The slice images use the xmax19 spelling, unlike the xmas19 names elsewhere in this class.
     */
    override val scrollSliceRes: Int
        get() = if (DarkModeUtils.isDarkMode) R.mipmap.camera_scroll_xmax19 else R.mipmap.camera_scroll_xmax19_white

    override val scrollBgRes: Int
        get() = if (DarkModeUtils.isDarkMode) R.mipmap.camera_scroll_bg else R.mipmap.camera_scroll_bg_white

    /**
     * Front and rear switch images are fixed ids for both modes.
     */
    override val switchRearRes: Int
        get() = R.mipmap.camera_switch_rear_xmas19

    override val shutterRes: Int
        get() = R.mipmap.camera_shutter_xmas19

    override val switchSelectorRes: Int
        get() = if (DarkModeUtils.isDarkMode) R.drawable.camera_switch_xmas19_selector else R.drawable.camera_switch_selector_white

    override val switchIconRes: Int
        get() = if (DarkModeUtils.isDarkMode) R.mipmap.camera_switch else R.mipmap.camera_switch_white
}
