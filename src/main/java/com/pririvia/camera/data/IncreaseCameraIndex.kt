/*
 * Advances and saves the camera index of the film with the given tip, refreshing the current film
 * when it is that film.
 */
package com.pririvia.camera.data

internal fun increaseCameraIndexTask(
    tip: String,
    model: CommonViewModel
) {
    val filmBean = filmPhotoRepository.queryFilmByTip(tip)
    var cameraIndex = filmBean!!.cameraIndex
    cameraIndex++
    // wraps back to 0 once the index passes the film's number
    if (cameraIndex == filmBean!!.number + 1) {
        // With number 3, index 3 becomes 4, then resets to 0.
        cameraIndex = 0
    }
    filmBean!!.cameraIndex = cameraIndex
    filmPhotoRepository.updateFilm(filmBean)

    val filmPhotoBean = currentFilmPhoto.value
    val currentTip = filmPhotoBean?.film?.tip
    if (tip == currentTip) {
        model.queryCurrentFilmPhoto()
    }
}
