/*
 * Service contract resolved through Axis to FilmServiceImpl; toFilmDetail takes either a string or
 * a Film.
 */
package com.pririvia.camera.film.api

import android.content.Context

import androidx.annotation.Keep

import com.pririvia.camera.data.api.bean.Film

@Keep
interface FilmService {
    fun toFilmDetail(context: Context, filmTip: String)

    fun toFilmDetail(context: Context, film: Film)
}
