/*
 * Film135Skin with id STYLE_TSE50. It swaps the scroll cover, slice and background for tilt gear
 * images chosen by mode, and the focus indicator for a tilt focus image.
 */
package app.camera.skin

import app.camera.util2.DarkModeUtils
import com.pririvia.camera.camera.R
import com.pririvia.camera.data.api.bean.FilmCameraSkinStyle

class Tse50Skin : Film135Skin() {

    override val scrollCoverRes: Int
        get() = if (DarkModeUtils.isDarkMode) R.mipmap.camera_tilt_gear_btn else R.mipmap.camera_tilt_gear_btn_white

    override val id: Int
        get() = FilmCameraSkinStyle.STYLE_TSE50.ordinal

    /**
     * Returns an R.mipmap id, where the parent returns R.drawable.common_camera_focus; both are
     * plain Int.
     */
    override val focusRes: Int
        get() = R.mipmap.common_camera_tilt_focus

    override val scrollSliceRes: Int
        get() = if (DarkModeUtils.isDarkMode) R.mipmap.camera_tilt_btn_bg else R.mipmap.camera_tilt_btn_bg_white

    override val scrollBgRes: Int
        get() = if (DarkModeUtils.isDarkMode) R.mipmap.camera_tilt_gear_bg else R.mipmap.camera_tilt_gear_bg_white

}
