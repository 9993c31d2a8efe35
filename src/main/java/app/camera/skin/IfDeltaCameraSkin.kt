/*
 * Skin for STYLE_IFDELTA100 built on BaseFilmSkin. It replaces only the id, the svga skin resource
 * and the film window selector, which follows dark mode; everything else comes from BaseFilmSkin.
 */
package app.camera.skin

import app.camera.util2.DarkModeUtils
import com.pririvia.camera.camera.R
import com.pririvia.camera.data.api.bean.FilmCameraSkinStyle

class IfDeltaCameraSkin : BaseFilmSkin() {

    override val id: Int
            get() = FilmCameraSkinStyle.STYLE_IFDELTA100.ordinal
    override val svgaSkinRes: Int
        get() = R.mipmap.camera_svga_if_delta_skin

    override val filmWindowRes: Int
        get() = if (DarkModeUtils.enabled) R.drawable.camera_film_window_120_if_delta_selector
        else R.drawable.camera_film_window_120_if_delta_selector_white
}
