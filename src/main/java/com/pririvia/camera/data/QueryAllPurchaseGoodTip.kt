/*
 * Posts the tips of stored films whose isPurchase flag equals 1, or an empty list when none match.
 */
package com.pririvia.camera.data

import androidx.lifecycle.MutableLiveData

internal fun queryAllPurchaseGoodTipTask(data: MutableLiveData<ArrayList<String>>) {
    val filmList = filmPhotoRepository.queryFilmAll()
    val resList = arrayListOf<String>()
    filmList.forEach {
        if (it.isPurchase == 1) {
            resList.add(it.tip)
        }
    }
    data.postValue(resList)
}
