/*
 * Implements AxisProvider for IFilmPhotoRepository and builds a new FilmPhotoRepositoryImpl on
 * every buildAxisPoint call.
 */
package com.pririvia.camera.data.api.bean

import core.kit.app.data.repository.FilmPhotoRepositoryImpl
import tv.athena.core.axis.AxisProvider

class `IFilmPhotoRepository$$AxisBinder` : AxisProvider<IFilmPhotoRepository> {
    override fun buildAxisPoint(clazz: Class<IFilmPhotoRepository>): IFilmPhotoRepository {
        return FilmPhotoRepositoryImpl()
    }
}
