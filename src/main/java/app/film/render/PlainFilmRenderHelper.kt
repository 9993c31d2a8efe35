package app.film.render

import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.renderpicture.helper.BaseFilmRenderHelper

/**
 * Uses the base rendering behaviour unchanged and can be subclassed.
 */
open class PlainFilmRenderHelper(film: Film) : BaseFilmRenderHelper(film) {
}
