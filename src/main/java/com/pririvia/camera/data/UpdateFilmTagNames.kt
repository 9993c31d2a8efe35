/*
 * Writes each tip's tag name to its stored film, skipping tips with no film, then posts true
 * whatever the updates returned.
 */
package com.pririvia.camera.data

import androidx.lifecycle.MutableLiveData

internal fun CommonViewModel.updateFilmTagNamesAction(
    map: Map<String, String>,
    data: MutableLiveData<Boolean>
) {
    map.entries.map {
        val tip = it.key
        val tagName = it.value
        val dbFilm = filmPhotoRepository.queryFilmByTip(tip)
        dbFilm ?: return@map
        dbFilm.tagName = tagName
        filmPhotoRepository.updateFilm(dbFilm)
    }
    data.postValue(true)
}
