/*
 * Zeroes a film's order fields, returning true only when the update changed a row; an unknown tip
 * returns false.
 */
package com.pririvia.camera.data

internal fun hideFilmCameraOrderAsyncTask(
    tip: String,
    model: CommonViewModel
): Boolean {
    val filmBean = filmPhotoRepository.queryFilmByTip(tip) ?: return false
    filmBean.commonOrder = 0
    filmBean.order = 0
    val count = filmPhotoRepository.updateFilm(filmBean)
    return if (count > 0) {
        model.queryCameraFilmPhotoList()
        true
    } else {
        false
    }
}
