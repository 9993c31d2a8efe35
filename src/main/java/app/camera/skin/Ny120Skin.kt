/*
 * Extends BaseFilmSkin and replaces most of its artwork with ny20-named resources, keeping
 * FRAME_120 and using id STYLE_2020NY120. overlayIds, decorIds, mockIds, overlayAlpha and scale
 * are not overridden, so they come from BaseFilmSkin. Several slots that the parent switches by
 * dark mode return a single id in both modes here, such as shutterRes, shutterPreRes,
 * scrollSliceRes and the scroll button images.
 */
package app.camera.skin

import app.camera.util2.DarkModeUtils
import app.device.DeviceInfo2
import com.pririvia.camera.camera.R
import com.pririvia.camera.data.api.bean.FilmCameraSkinStyle
import com.pririvia.camera.data.api.bean.Frame

class Ny120Skin : BaseFilmSkin() {

    override val shutterBgRes: Int
        get() = if (DarkModeUtils.isDarkMode) R.mipmap.camera_shutter_bg_ny20 else R.mipmap.camera_shutter_bg_ny20_white

    override val flashSelectorRes: Int
        get() = if (DarkModeUtils.isDarkMode) R.drawable.camera_flash_ny20_selector else R.drawable.camera_flash_ny20_selector_white

    /**
     * Same value as the parent's frame.
     */
    override val frame: Frame
        get() = Frame.FRAME_120

    override val countBgRes: Int
        get() = R.mipmap.camera_count_pointer_ny20

    /**
     * One id for both modes, unlike the parent's per-mode shutterPreRes.
     */
    override val shutterPreRes: Int
        get() = R.mipmap.camera_shutter_ny20_pre

    override val scrollCoverRes: Int
        get() = R.mipmap.camera_scroll_cover_ny20

    override val albumCoverRes: Int
        get() = if (DarkModeUtils.isDarkMode) R.drawable.camera_album_cover_ny20_selector else R.drawable.camera_album_cover_ny20_selector_white

    override val timerStickRes: Int
        get() = if (DarkModeUtils.isDarkMode) R.mipmap.camera_timer_stick_ny else R.mipmap.camera_timer_stick_ny_white

    /**
     * The parent returns SkinRes.NONE.value for the scroll button; this skin supplies real images
     * for both the normal state and the pressed state (scrollBtnPreRes).
     */
    override val scrollBtnRes: Int
        get() = R.mipmap.camera_scroll_btn_ny20

    override val svgaSkinRes: Int
        get() = R.mipmap.camera_svga_ny_skin

    /**
     * Returns the same ids as switchSelectorRes, so the size switch and the camera switch share
     * one selector in each mode.
     */
    override val sizeSwitchRes: Int
        get() = if (DarkModeUtils.isDarkMode) R.drawable.camera_switch_ny20_selector else R.drawable.camera_switch_ny20_selector_white

    /**
     * The logic and ids match BaseFilmSkin's bgDownRes exactly.
     */
    override val bgDownRes: Int
        get() {
            return if (DeviceInfo2.isTallScreen) {
                if (DarkModeUtils.isDarkMode) R.mipmap.camera_bg_down_whole_120 else R.mipmap.camera_bg_down_whole_120_white
            } else {
                if (DarkModeUtils.isDarkMode) R.mipmap.camera_bg_down_120 else R.mipmap.camera_bg_down_120_white
            }
        }

    override val id: Int
        get() = FilmCameraSkinStyle.STYLE_2020NY120.ordinal

    /**
     * The parent returns SkinRes.NONE.value here; this skin gives a per-mode screen effect image.
     */
    override val screenEffectRes: Int
        get() = if (DarkModeUtils.isDarkMode) R.mipmap.camera_screen_golddust_ny20 else R.mipmap.camera_screen_golddust_ny20_wite

    /**
     * Returns the same ids as timerStickRes in both modes, so the pressed and normal stick look
     * alike.
     */
    override val timerStickPreRes: Int
        get() {
            return if (DarkModeUtils.isDarkMode) R.mipmap.camera_timer_stick_ny else R.mipmap.camera_timer_stick_ny_white
        }

    override val focusRes: Int
        get() = R.drawable.common_camera_focus

    override val frameIds: MutableList<Int>
        get() = mutableListOf(if (DarkModeUtils.isDarkMode) R.mipmap.camera_120_frame_ny20 else R.mipmap.camera_120_frame_ny20_white)

    override val filmWindowRes: Int
        get() = if (DarkModeUtils.isDarkMode) R.drawable.camera_film_window_ny20_selector else R.drawable.camera_film_window_ny20_selector_white

    override val switchFrontRes: Int
        get() = R.mipmap.camera_switch_front_ny20

    override val scrollBtnPreRes: Int
        get() = R.mipmap.camera_scroll_btn_ny20_pre

    override val flashRes: Int
        get() = R.mipmap.camera_flash_ny20

    override val timerCounterRes: Int
        get() = R.mipmap.camera_timer_counter

    /**
     * Uses the "clean" data background variants instead of the parent's camera_data_bg pair.
     */
    override val dataBgRes: Int
        get() = if (DarkModeUtils.isDarkMode) R.mipmap.camera_data_bg_clean else R.mipmap.camera_data_bg_clean_white

    override val scrollSliceRes: Int
        get() = R.mipmap.camera_scroll_scroll_ny20

    override val scrollBgRes: Int
        get() = if (DarkModeUtils.isDarkMode) R.mipmap.camera_scroll_bg_ny20 else R.mipmap.camera_scroll_bg_ny20_white

    override val switchRearRes: Int
        get() = R.mipmap.camera_switch_rear_ny20

    override val shutterRes: Int
        get() = R.mipmap.camera_shutter_ny20

    override val switchSelectorRes: Int
        get() = if (DarkModeUtils.isDarkMode) R.drawable.camera_switch_ny20_selector else R.drawable.camera_switch_ny20_selector_white

    /**
     * Both mode variants are cap images with the cn suffix.
     */
    override val switchIconRes: Int
        get() = if (DarkModeUtils.isDarkMode) R.mipmap.camera_switch_cap_ny20_cn else R.mipmap.camera_switch_cap_ny20_cn_white
}
