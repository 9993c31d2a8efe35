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
    // Needs a current film with a non-null film, or this throws before anything is saved; the new
    // film's flag is only saved after it.
    filmPhotoRepository.updateFilm(currentFilmPhotoValue?.film!!)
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
