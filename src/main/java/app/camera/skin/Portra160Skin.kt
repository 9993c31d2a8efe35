/*
 * Keeps all of BaseFilmSkin, including FRAME_120 and its STYLE_120SPAN id, and swaps only the film
 * window selector for portra160vc variants. The svgaSkinRes override just returns the parent
 * value.
 */
package app.camera.skin

import app.camera.util2.DarkModeUtils
import com.pririvia.camera.camera.R

class Portra160Skin : BaseFilmSkin() {

    override val svgaSkinRes: Int
        get() = super.svgaSkinRes

    override val filmWindowRes: Int
        get() = if (DarkModeUtils.isDarkMode) R.drawable.camera_film_window_120_portra160vc_selector else R.drawable.camera_film_window_120_portra160vc_selector_white
}
