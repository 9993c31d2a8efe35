/*
 * Puts a film into trial mode: unsets bought, sets trial and the FilmOrder.maxOrder order, saves
 * it, makes it current, refreshes the bought and camera lists and posts it to data.
 */
package com.pririvia.camera.data

import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.data.api.bean.Film
import film.FilmOrder

internal fun CommonViewModel.tryFilmAction(tip: String, data: MutableLiveData<Film>) {
    // Throws if no film matches tip.
    val filmBean = filmPhotoRepository.queryFilmByTip(tip)!!
    val reportMap: HashMap<String, Any?> = hashMapOf()
    reportMap["film"] = filmBean.name
    LogUtils.i(
        "试用胶卷：${filmBean.name}, isBuy: ${filmBean.isBuy}, " +
                "isTry: ${filmBean.isTry}, order: ${filmBean.order}"
    )
    filmBean.isBuy = false
    filmBean.isTry = true
    filmBean.order = FilmOrder.maxOrder
    filmPhotoRepository.updateFilm(filmBean)

    setCurrentFilm(filmBean.tip)
    queryBoughtFilmPhoto()
    queryCameraFilmPhotoList()
    data.postValue(filmBean)
}
