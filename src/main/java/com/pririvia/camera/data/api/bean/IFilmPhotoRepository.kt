/*
 * Declares synchronous storage access for photos and films: writes return Long or Int results, and
 * queries return lists or a nullable single film.
 */
package com.pririvia.camera.data.api.bean

import androidx.annotation.Keep

@Keep
interface IFilmPhotoRepository {
    fun insertPhoto(photo: Photo): Long
    fun deletePhoto(photo: Photo): Int
    fun updatePhoto(photo: Photo): Int
    fun queryPhotoAll(): List<Photo>?
    fun queryPhotoByFilmTip(tip: String): List<Photo>?
    fun queryPhotoByFilmTip(tip: String, limit: Int): List<Photo>?
    fun updateFilm(film: Film): Int
    fun queryFilmAll(): List<Film>
    fun queryFilmByTip(tip: String): Film?
    fun querySearchFilms(keyWord: String): List<Film>
    fun queryFilmByCommon(): List<Film>
    fun queryCurrentFilm(): Film?

    fun queryFilmByBought(): List<Film>
    fun queryFilmByLatest(): List<Film>
}
