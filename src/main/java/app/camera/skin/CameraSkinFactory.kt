/*
 * Picks the camera skin for a film by matching its cameraSkin style, and returns a new skin object
 * on every call.
 */
package app.camera.skin

import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.FilmCameraSkinStyle

object CameraSkinFactory {
/**
 * A null film, a null style, or any style not listed here falls through to Film135Skin.
 * STYLE_CENTURIA100 maps to DefaultCameraSkin.
 */
fun createSkin(film:Film?): CameraSkin = when (film?.cameraSkin) {
    FilmCameraSkinStyle.STYLE_120SPAN -> BaseFilmSkin()
    FilmCameraSkinStyle.STYLE_CENTURIA100 -> DefaultCameraSkin()
    FilmCameraSkinStyle.STYLE_TSE50 -> Tse50Skin()
    FilmCameraSkinStyle.STYLE_IMAX_5207 -> Imax5207CameraSkin()
    FilmCameraSkinStyle.STYLE_2019XMAS135 -> Xmas2019Skin()
    FilmCameraSkinStyle.STYLE_IFDELTA100 -> IfDeltaCameraSkin()
    FilmCameraSkinStyle.STYLE_PORTRA160VC -> Portra160Skin()
    FilmCameraSkinStyle.STYLE_XPAN -> XpanSkin()
    FilmCameraSkinStyle.STYLE_PRISM100 -> Prism100Skin()
    FilmCameraSkinStyle.STYLE_2020NY120 -> Ny120Skin()
    FilmCameraSkinStyle.STYLE_RDP3 -> Rdp3Skin()
    else -> Film135Skin()
}
}
