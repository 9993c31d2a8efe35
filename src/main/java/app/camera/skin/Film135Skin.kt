/*
 * Supplies the CameraSkin resource ids for the FRAME_135 look, with id STYLE_DEFAULT. It follows
 * the same per-property pattern as BaseFilmSkin, choosing by dark mode and, for bgDownRes, by tall
 * screen. It implements CameraSkin directly rather than extending BaseFilmSkin, so artwork shared
 * by both looks has to be changed in both classes. Prism100Skin, Tse50Skin, Xmas2019Skin and
 * XpanSkin extend it and override selected slots.
 */
package app.camera.skin

import app.camera.util2.DarkModeUtils
import app.device.DeviceInfo2
import com.pririvia.camera.camera.R
import com.pririvia.camera.camera.util.cameraSkin.SkinRes
import com.pririvia.camera.data.api.bean.FilmCameraSkinStyle
import com.pririvia.camera.data.api.bean.Frame

open class Film135Skin : CameraSkin {
    override val shutterBgRes: Int
        get() = if (DarkModeUtils.isDarkMode) R.mipmap.camera_shutter_bg else R.mipmap.camera_shutter_bg_white

    override val flashSelectorRes: Int
        get() = if (DarkModeUtils.isDarkMode) R.drawable.camera_flash_selector else R.drawable.camera_flash_selector_white

    override val frame: Frame
        get() = Frame.FRAME_135

    override val countBgRes: Int
        get() = R.mipmap.camera_count_bg

    override val shutterPreRes: Int
        get() = if (DarkModeUtils.isDarkMode) R.mipmap.camera_shutter_pre else R.mipmap.camera_shutter_pre_white

    /**
     * Delegates to decorIds, so it returns the new empty list that decorIds builds. A subclass
     * that overrides decorIds also changes overlayIds.
     */
    override val overlayIds: MutableList<Int>
        get() = decorIds

    override val scrollCoverRes: Int
        get() = R.mipmap.camera_scroll_cover

    override val albumCoverRes: Int
        get() = if (DarkModeUtils.isDarkMode) R.drawable.camera_album_normal_cover_selector else R.drawable.camera_album_normal_cover_selector_white

    override val timerStickRes: Int
        get() = if (DarkModeUtils.isDarkMode) R.mipmap.camera_timer_stick else R.mipmap.camera_timer_stick_white

    override val scrollBtnRes: Int
        get() = SkinRes.NONE.value

    /**
     * Returns SkinRes.NONE.value, whereas BaseFilmSkin returns camera_svga_portra_skin.
     */
    override val svgaSkinRes: Int
        get() = SkinRes.NONE.value

    override val sizeSwitchRes: Int
        get() = if (DarkModeUtils.isDarkMode) R.drawable.camera_size_switch_selector else R.drawable.camera_size_switch_selector_white

    /**
     * Uses the non-120 backgrounds; a short screen in dark mode gives camera_bg_down.
     */
    override val bgDownRes: Int
        get() {
            return if (DeviceInfo2.isTallScreen) {
                if (DarkModeUtils.isDarkMode) R.mipmap.camera_bg_down_whole else R.mipmap.camera_bg_down_whole_white
            } else {
                if (DarkModeUtils.isDarkMode) R.mipmap.camera_bg_down else R.mipmap.camera_bg_down_white
            }
        }

    /**
     * Ordinal of STYLE_DEFAULT, which is inherited by Prism100Skin because it does not override
     * id.
     */
    override val id: Int
        get() = FilmCameraSkinStyle.STYLE_DEFAULT.ordinal

    override val screenEffectRes: Int
        get() = SkinRes.NONE.value

    /**
     * Light mode returns camera_timer_stick_white, the same id that timerStickRes returns.
     */
    override val timerStickPreRes: Int
        get() {
            return if (DarkModeUtils.isDarkMode) R.mipmap.camera_timer_stick_pre else R.mipmap.camera_timer_stick_white
        }

    override val focusRes: Int
        get() = R.drawable.common_camera_focus

    /**
     * Returns the camera_mock / camera_viewcover_white pair that BaseFilmSkin returns from
     * mockIds. mockIds below returns the 120 frame pair that BaseFilmSkin returns from frameIds.
     */
    override val frameIds: MutableList<Int>
        get() = if (DarkModeUtils.isDarkMode) mutableListOf(R.mipmap.camera_mock) else mutableListOf(R.mipmap.camera_viewcover_white)

    override val filmWindowRes: Int
        get() = if (DarkModeUtils.isDarkMode) R.drawable.camera_film_window_selector else R.drawable.camera_film_window_selector_white

    override val switchFrontRes: Int
        get() = R.mipmap.camera_switch_front

    override val scrollBtnPreRes: Int
        get() = SkinRes.NONE.value

    override val flashRes: Int
        get() = R.mipmap.camera_flash

    override val timerCounterRes: Int
        get() = R.mipmap.camera_timer_counter

    /**
     * Declared MutableList so that overlayIds, also MutableList, can return it directly. It is new
     * and empty on each read.
     */
    override val decorIds: MutableList<Int>
        get() = ArrayList()

    override val mockIds: MutableList<Int>
        get() = mutableListOf(if (DarkModeUtils.isDarkMode) R.mipmap.camera_120_frame else R.mipmap.camera_120_frame_white)

    override val dataBgRes: Int
        get() = if (DarkModeUtils.isDarkMode) R.mipmap.camera_data_bg else R.mipmap.camera_data_bg_white

    /**
     * A nonzero overlay alpha, inherited by every subclass shown because none overrides it.
     */
    override val overlayAlpha: Float
        get() = 0.45f

    override val scrollSliceRes: Int
        get() = if (DarkModeUtils.isDarkMode) R.mipmap.camera_scroll_slice else R.mipmap.camera_scroll_slice_white

    override val scrollBgRes: Int
        get() = if (DarkModeUtils.isDarkMode) R.mipmap.camera_scroll_bg else R.mipmap.camera_scroll_bg_white

    override val switchRearRes: Int
        get() = R.mipmap.camera_switch_rear

    override val shutterRes: Int
        get() = if (DarkModeUtils.isDarkMode) R.mipmap.camera_shutter else R.mipmap.camera_shutter_white

    override val switchSelectorRes: Int
        get() = if (DarkModeUtils.isDarkMode) R.drawable.camera_switch_selector else R.drawable.camera_switch_selector_white

    override val switchIconRes: Int
        get() = if (DarkModeUtils.isDarkMode) R.mipmap.camera_switch else R.mipmap.camera_switch_white

    /**
     * scale stays 1f here and in all subclasses shown.
     */
    override val scale: Float
        get() = 1f
}
