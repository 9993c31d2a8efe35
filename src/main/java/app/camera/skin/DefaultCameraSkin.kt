/*
 * Supplies the resource ids and display values the camera screen uses for the STYLE_CENTURIA100
 * skin, and is open so other skins can inherit it and replace single values. Most getters read
 * DarkModeUtils.enabled each time they are called, returning the plain resource when it is true
 * and the _white variant when it is false. Callers therefore get the current mode's resource on
 * every read rather than a value fixed at construction.
 */
package app.camera.skin

import app.camera.util2.DarkModeUtils
import app.device.DeviceInfo2
import com.pririvia.camera.camera.R
import com.pririvia.camera.camera.util.cameraSkin.SkinRes
import com.pririvia.camera.data.api.bean.FilmCameraSkinStyle
import com.pririvia.camera.data.api.bean.Frame

/**
 * skin id: STYLE_CENTURIA100
 */
open class DefaultCameraSkin : CameraSkin{


    /**
     * The id is the enum ordinal, so reordering FilmCameraSkinStyle changes the number every skin
     * reports.
     */
    override val id: Int
        get() = FilmCameraSkinStyle.STYLE_CENTURIA100.ordinal
    override val shutterBgRes: Int
        get() = if (DarkModeUtils.enabled) {
            R.mipmap.camera_shutter_bg
        } else {
            R.mipmap.camera_shutter_bg_white
        }
    /**
     * Returns a fresh empty list on each read, so this skin has no decorations.
     */
    override val decorIds: List<Int>
        get() = mutableListOf()

    override val flashSelectorRes: Int
        get() = if (DarkModeUtils.enabled) {
            R.drawable.camera_flash_selector
        } else {
            R.drawable.camera_flash_selector_white
        }

    override val frame: Frame
        get() = Frame.FRAME_135
    override val countBgRes: Int
        get() = R.mipmap.camera_count_bg

    override val shutterPreRes: Int
        get() = if (DarkModeUtils.enabled) {
            R.mipmap.camera_shutter_pre
        } else {
            R.mipmap.camera_shutter_pre_white
        }

    /**
     * Reads decorIds through its getter, so a subclass that overrides decorIds also changes
     * overlayIds unless it overrides this one too.
     */
    override val overlayIds: List<Int>
        get() = decorIds

    override val scrollCoverRes: Int
        get() = R.mipmap.camera_scroll_cover
    override val albumCoverRes: Int
        get() = if (DarkModeUtils.enabled) R.drawable.camera_album_normal_cover_selector
        else R.drawable.camera_album_normal_cover_selector_white

    override val timerStickRes: Int
        get() = if (DarkModeUtils.enabled) R.mipmap.camera_timer_stick
        else R.mipmap.camera_timer_stick_white
    /**
     * SkinRes.NONE.value marks a missing resource; setBackgroundOrHide clears and hides a view for
     * any id not above it.
     */
    override val scrollBtnRes: Int
        get() = SkinRes.NONE.value
    override val svgaSkinRes: Int
        get() = SkinRes.NONE.value
    override val sizeSwitchRes: Int
        get() =( if (DarkModeUtils.enabled) R.drawable.camera_size_switch_selector
        else R.drawable.camera_size_switch_selector_white )
    /**
     * Two flags give four results: a tall screen uses camera_bg_down_whole in dark mode and
     * camera_bg_down_whole_white otherwise, while other screens use camera_bg_down or
     * camera_bg_down_white.
     */
    override val bgDownRes: Int
        get() = if(DeviceInfo2.isTallScreen){
            (if (DarkModeUtils.enabled) R.mipmap.camera_bg_down_whole else R.mipmap.camera_bg_down_whole_white)
        }else {
            (if (DarkModeUtils.enabled) R.mipmap.camera_bg_down else R.mipmap.camera_bg_down_white)
        }

    override val screenEffectRes: Int
        get() = SkinRes.NONE.value
    override val timerStickPreRes: Int
        get() = if (DarkModeUtils.enabled) R.mipmap.camera_timer_stick_pre
        else R.mipmap.camera_timer_stick_white

    override val scale: Float
        get() = 1f
    override val focusRes: Int
        get() =  R.drawable.common_camera_focus

    /**
     * A single-item list holding the view cover for the current mode.
     */
    override val frameIds: List<Int>
        get() = listOf(
            if (DarkModeUtils.enabled) R.mipmap.camera_viewcover
            else R.mipmap.camera_viewcover_white
        )

    /**
     * Returns frameIds through its getter, so overriding frameIds also changes mockIds unless
     * mockIds is overridden as well.
     */
    override val mockIds: List<Int>
        get() = frameIds

    override val filmWindowRes: Int
        get() = if (DarkModeUtils.enabled) R.drawable.camera_film_window_selector
        else R.drawable.camera_film_window_selector_white
    override val switchFrontRes: Int
        get() = R.mipmap.camera_switch_front
    override val scrollBtnPreRes: Int
        get() = SkinRes.NONE.value
    override val flashRes: Int
        get() = R.mipmap.camera_flash

    override val timerCounterRes: Int
        get() = R.mipmap.camera_timer_counter
    override val dataBgRes: Int
        get() =  if (DarkModeUtils.enabled) R.mipmap.camera_data_bg
        else R.mipmap.camera_data_bg_white




    override val scrollSliceRes: Int
        get() =  if (DarkModeUtils.enabled) R.mipmap.camera_scroll_slice
        else R.mipmap.camera_scroll_slice_white

    override val overlayAlpha: Float
        get() = 0.45f

    override val scrollBgRes: Int
        get() = if (DarkModeUtils.enabled) R.mipmap.camera_scroll_bg
        else R.mipmap.camera_scroll_bg_white
    override val switchRearRes: Int
        get() = R.mipmap.camera_switch_rear
    override val shutterRes: Int
        get() = (if (DarkModeUtils.enabled) R.mipmap.camera_shutter
        else R.mipmap.camera_shutter_white)

    override val switchSelectorRes: Int
        get() =  if (DarkModeUtils.enabled) R.drawable.camera_switch_selector
        else R.drawable.camera_switch_selector_white

    override val switchIconRes: Int
        get() =  if (DarkModeUtils.enabled) R.mipmap.camera_cap_half
        else R.mipmap.camera_cap_half_white

}
