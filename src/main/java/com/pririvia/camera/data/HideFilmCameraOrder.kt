/*
 * Clears both order fields of the film with the given tip, refreshes the camera list, and posts
 * true even when no film matches.
 */
package com.pririvia.camera.data

import androidx.lifecycle.MutableLiveData

internal fun hideFilmCameraOrderTask(
    tip: String,
    result: MutableLiveData<Boolean>,
    model: CommonViewModel
) {
    val filmBean = filmPhotoRepository.queryFilmByTip(tip)
    if (filmBean != null) {
        filmBean.commonOrder = 0
        filmBean.order = 0
        filmPhotoRepository.updateFilm(filmBean)
        model.queryCameraFilmPhotoList()
    }
    result.postValue(true)
}
