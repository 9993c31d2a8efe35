/*
 * Reports whether the film with the given tip is bought by checking the cached bought list; an
 * empty cache is refilled from the repository, sorted by descending order.
 */
package com.pririvia.camera.data

import com.pririvia.camera.data.api.bean.FilmPhotoBean
import java.util.Collections

internal fun isBuyFilmTask(tip: String): Boolean {
    var isBuy = false
    val temp = boughtFilmPhotos.value
    if (temp.isNullOrEmpty()) {
        // cache is empty: load bought films from the repository and refill it
        val filmList = filmPhotoRepository.queryFilmByBought()
        if (filmList.size > 1) {
            Collections.sort(filmList, FilmOrderComparator())
        }

        val boughtFilmPhotos2 = ArrayList<FilmPhotoBean>()
        val photoRatioRv = 5
        filmList.forEach {
            isBuy = it.isBuy
            boughtFilmPhotos2.add(buildFilmPhotoBean(it, photoRatioRv))
        }
        // postValue is asynchronous, so the cache stays empty until the main thread applies it.
        boughtFilmPhotos.postValue(boughtFilmPhotos2)
    } else {
        temp.forEach {
            if (it.film?.isBuy == true && tip == it.film?.tip) {
                return true
            }
        }
    }
    return isBuy
}
