package com.pririvia.camera.data

import film.FilmOrder

internal fun CommonViewModel.setCurrentFilmAction(tip: String) {
    val newDBFilm = filmPhotoRepository.queryFilmByTip(tip)
    newDBFilm ?: return
    val currentFilmPhotoValue = currentFilmPhoto.value
    if (currentFilmPhotoValue?.film != null) {
        currentFilmPhotoValue.film?.isUse = false
    }
    newDBFilm.isUse = true
    // Saves the current film first when there is one; the new
    // film's flag is only saved after it.
    currentFilmPhotoValue?.film?.let { filmPhotoRepository.updateFilm(it) }
    filmPhotoRepository.updateFilm(newDBFilm)
    val dbFilmList = filmPhotoRepository.queryFilmByBought()
    // Reorders the bought films around the newly selected one, and each reordered film is written
    // back.
    val dbResultFlm = FilmOrder.reorder(dbFilmList, newDBFilm)
    dbResultFlm.forEach {
        filmPhotoRepository.updateFilm(it)
    }

    queryCurrentFilmPhoto()
    queryCameraFilmPhotoList()
}
