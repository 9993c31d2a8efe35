/*
 * Picks the film to open in the album at the given position: a non-empty filmId is looked up
 * through DataService, otherwise the view model's current film is used.
 */
package com.pririvia.camera.camera.ui

import com.pririvia.camera.album.api.AlbumService
import com.pririvia.camera.camera.model.CameraViewModel
import com.pririvia.camera.data.api.DataService
import com.pririvia.camera.data.api.bean.Film
import tv.athena.core.axis.Axis

/**
 * Flow body for [CameraActivity.turnToAlbumActivityForCurrentFilm].
 * Opens the album for the film with [filmId], falling back to the view model's current film.
 */
internal suspend fun turnToAlbumForCurrentFilm(filmId: String?, activity: CameraActivity, position: Int) {
    val film = if (!filmId.isNullOrEmpty()) {
        Axis.getService(DataService::class.java)?.queryFilmAsync(filmId)?.await()
    } else {
        activity.cameraViewModel?.film?.also {
            Axis.getService(AlbumService::class.java)?.toAlbum(activity, it, position)
        }
        // Returns early so the lookup handling below is skipped; with no filmId and no current
        // film, nothing opens.
        return
    }
    if (film != null) {
        Axis.getService(AlbumService::class.java)?.toAlbum(activity, film, position)
    } else {
        // A null lookup result, or a missing DataService, falls back to the current film.
        activity.cameraViewModel?.film?.also {
            Axis.getService(AlbumService::class.java)?.toAlbum(activity, it, position)
        }
    }
}
