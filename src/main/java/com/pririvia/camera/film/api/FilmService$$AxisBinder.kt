/*
 * Lets Axis resolve FilmService by building a fresh FilmServiceImpl on every buildAxisPoint call.
 */
package com.pririvia.camera.film.api

import app.camera.core.film.FilmServiceImpl

import tv.athena.core.axis.AxisProvider

class `FilmService$$AxisBinder` : AxisProvider<FilmService> {
    override fun buildAxisPoint(c: Class<FilmService>): FilmService {
        return FilmServiceImpl()
    }
}
