/*
 * Skin for STYLE_IMAX_5207 built on BaseFilmSkin. It replaces the id, frame type, svga skin, frame
 * and decor images, and the mode-dependent film window; all other values come from BaseFilmSkin.
 */
package app.camera.skin

import app.camera.util2.DarkModeUtils
import com.pririvia.camera.camera.R
import com.pririvia.camera.data.api.bean.FilmCameraSkinStyle
import com.pririvia.camera.data.api.bean.Frame

class Imax5207CameraSkin : BaseFilmSkin() {

    override val id: Int
        get() = FilmCameraSkinStyle.STYLE_IMAX_5207.ordinal
    /**
     * Uses the FRAME_IMAX67 frame type in place of the inherited one.
     */
    override val frame: Frame
        get() = Frame.FRAME_IMAX67

    override val svgaSkinRes: Int
        get() = R.mipmap.camera_svga_imax5207_skin

    override val frameIds: List<Int>
        get() = listOf(R.mipmap.camera_120_frame_imax5207)

    override val filmWindowRes: Int
        get() = if (DarkModeUtils.enabled) R.drawable.camera_film_window_120_imax5207_selector
        else R.drawable.camera_film_window_120_imax5207_selector_white

    override val decorIds: List<Int>
        get() = listOf(R.mipmap.camera_120_frame_imax5207_focus)
}
