/*
 * Supplies the CameraSkin resource ids for the FRAME_120 look, with id STYLE_120SPAN. Each
 * property picks a drawable or mipmap id, mostly with a ternary on DarkModeUtils.isDarkMode, and
 * bgDownRes also checks DeviceInfo2.isTallScreen. No state is stored. The class is open:
 * Ny120Skin, Portra160Skin and Rdp3Skin extend it, override only the slots whose artwork differs
 * and inherit the rest. List-valued properties build a new list on every read, so a caller that
 * mutates a returned list does not change later reads.
 */
package app.camera.skin

import app.camera.util2.DarkModeUtils
import app.device.DeviceInfo2
import com.pririvia.camera.camera.R
import com.pririvia.camera.camera.util.cameraSkin.SkinRes
import com.pririvia.camera.data.api.bean.FilmCameraSkinStyle
import com.pririvia.camera.data.api.bean.Frame

/**
 * Each getter re-reads DarkModeUtils.isDarkMode and DeviceInfo2.isTallScreen on every access, so a
 * mode change takes effect on the next read. Callers that cache a value keep the old variant.
 */
open class BaseFilmSkin : CameraSkin {

    override val shutterBgRes: Int
        get() = if (DarkModeUtils.isDarkMode) R.mipmap.camera_shutter_bg else R.mipmap.camera_shutter_bg_white

    override val flashSelectorRes: Int
        get() = if (DarkModeUtils.isDarkMode) R.drawable.camera_flash_selector else R.drawable.camera_flash_selector_white

    /**
     * frame and id work as a pair; a subclass that keeps FRAME_120 but needs its own style
     * overrides only id, as Rdp3Skin does.
     */
    override val frame: Frame
        get() = Frame.FRAME_120

    override val countBgRes: Int
        get() = R.mipmap.camera_count_bg

    override val shutterPreRes: Int
        get() = if (DarkModeUtils.isDarkMode) R.mipmap.camera_shutter_pre else R.mipmap.camera_shutter_pre_white

    /**
     * overlayIds and decorIds each return a new empty ArrayList on every read, and this goes with
     * overlayAlpha of 0f.
     */
    override val overlayIds: MutableList<Int>
        get() = ArrayList()

    override val scrollCoverRes: Int
        get() = R.mipmap.camera_scroll_cover

    override val albumCoverRes: Int
        get() = if (DarkModeUtils.isDarkMode) R.drawable.camera_album_normal_cover_selector else R.drawable.camera_album_normal_cover_selector_white

    override val timerStickRes: Int
        get() = if (DarkModeUtils.isDarkMode) R.mipmap.camera_timer_stick else R.mipmap.camera_timer_stick_white

    /**
     * Slots this skin has no artwork for return SkinRes.NONE.value instead of an R id. The same
     * holds for screenEffectRes and scrollBtnPreRes.
     */
    override val scrollBtnRes: Int
        get() = SkinRes.NONE.value

    override val svgaSkinRes: Int
        get() = R.mipmap.camera_svga_portra_skin

    override val sizeSwitchRes: Int
        get() = if (DarkModeUtils.isDarkMode) R.drawable.camera_size_switch_selector else R.drawable.camera_size_switch_selector_white

    /**
     * The choice has two levels, screen shape first and then mode, giving four outcomes; a tall
     * screen in light mode yields camera_bg_down_whole_120_white.
     */
    override val bgDownRes: Int
        get() {
            return if (DeviceInfo2.isTallScreen) {
                if (DarkModeUtils.isDarkMode) R.mipmap.camera_bg_down_whole_120 else R.mipmap.camera_bg_down_whole_120_white
            } else {
                if (DarkModeUtils.isDarkMode) R.mipmap.camera_bg_down_120 else R.mipmap.camera_bg_down_120_white
            }
        }

    /**
     * id is an enum ordinal, so it changes if the constants of FilmCameraSkinStyle are reordered.
     */
    override val id: Int
        get() = FilmCameraSkinStyle.STYLE_120SPAN.ordinal

    override val screenEffectRes: Int
        get() = SkinRes.NONE.value

    /**
     * In light mode this returns camera_timer_stick_white, the same id that timerStickRes returns,
     * so the two slots differ only in dark mode.
     */
    override val timerStickPreRes: Int
        get() {
            return if (DarkModeUtils.isDarkMode) R.mipmap.camera_timer_stick_pre else R.mipmap.camera_timer_stick_white
        }

    override val focusRes: Int
        get() = R.drawable.common_camera_focus

    /**
     * frameIds is declared as List but built with mutableListOf, and it holds one frame image
     * chosen by mode.
     */
    override val frameIds: List<Int>
        get() = mutableListOf(if (DarkModeUtils.isDarkMode) R.mipmap.camera_120_frame else R.mipmap.camera_120_frame_white)

    override val filmWindowRes: Int
        get() = if (DarkModeUtils.isDarkMode) R.drawable.camera_film_window_120span_selector else R.drawable.camera_film_window_120span_selector_white

    override val switchFrontRes: Int
        get() = R.mipmap.camera_switch_front

    override val scrollBtnPreRes: Int
        get() = SkinRes.NONE.value

    override val flashRes: Int
        get() = R.mipmap.camera_flash

    override val timerCounterRes: Int
        get() = R.mipmap.camera_timer_counter

    override val decorIds: List<Int>
        get() = ArrayList()

    /**
     * Returns a one-element list: camera_mock in dark mode, camera_viewcover_white otherwise.
     */
    override val mockIds: MutableList<Int>
        get() = if (DarkModeUtils.isDarkMode) mutableListOf(R.mipmap.camera_mock) else mutableListOf(R.mipmap.camera_viewcover_white)

    override val dataBgRes: Int
        get() = if (DarkModeUtils.isDarkMode) R.mipmap.camera_data_bg else R.mipmap.camera_data_bg_white

    /**
     * overlayAlpha is 0f here; Film135Skin uses 0.45f for the same slot.
     */
    override val overlayAlpha: Float
        get() = 0f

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

    override val scale: Float
        get() = 1f
}
