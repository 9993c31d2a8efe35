/*
 * Extends BaseFilmSkin with its own STYLE_RDP3 id, an rdp3 SVGA skin and per-mode rdp3 film window
 * selectors. Everything else, including FRAME_120 and the tall-screen background choice, is
 * inherited.
 */
package app.camera.skin

import app.camera.util2.DarkModeUtils
import com.pririvia.camera.camera.R
import com.pririvia.camera.data.api.bean.FilmCameraSkinStyle

class Rdp3Skin : BaseFilmSkin() {

    override val svgaSkinRes: Int
        get() = R.mipmap.camera_svga_rdp3_skin

    override val id: Int
        get() = FilmCameraSkinStyle.STYLE_RDP3.ordinal

    override val filmWindowRes: Int
        get() = if (DarkModeUtils.isDarkMode) R.drawable.camera_film_window_120_rdp3_selector else R.drawable.camera_film_window_120_rdp3_selector_white

}
