/*
 * Registered as the FilmService implementation; the two toFilmDetail overloads open the detail
 * screen either from a tip string, through startWithTip, or from a Film object, through start.
 */
package app.camera.core.film

import android.content.Context
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.film.api.FilmService
import com.pririvia.camera.film.ui.activity.FilmDetailActivity
import tv.athena.annotation.ServiceRegister

/**
 * Both entries open FilmDetailActivity, which loads the film by its tip.
 */
@ServiceRegister(serviceInterface = FilmService::class)
class FilmServiceImpl : FilmService {

    override fun toFilmDetail(context: Context, filmTip: String) {
        FilmDetailActivity.startWithTip(context, filmTip)
    }

    override fun toFilmDetail(context: Context, film: Film) {
        FilmDetailActivity.start(context, film)
    }
}
