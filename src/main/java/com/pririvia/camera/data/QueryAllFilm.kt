/*
 * Posts the stored films whose tips appear in the film info from OvoService, in that service's tip
 * order; when the service or its data is null, all stored films are posted.
 */
package com.pririvia.camera.data

import androidx.lifecycle.MutableLiveData
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.ovo.api.OvoService
import tv.athena.core.axis.Axis

internal suspend fun queryAllFilmTask(data: MutableLiveData<List<Film>>) {
    val filmInfoRsp = Axis.getService(OvoService::class.java)?.getFilmInfoRspData()
    val filmList = filmPhotoRepository.queryFilmAll()
    val resList = arrayListOf<Film>()
    if (filmInfoRsp != null) {
        val tipList = arrayListOf<String?>()
        filmInfoRsp.forEach {
            tipList.add(it.tip)
        }
        // A tip listed twice adds its matching films twice, and stored films whose tips are absent
        // from the service list are dropped.
        tipList.forEach {
            for (filmBean in filmList) {
                if (filmBean.tip != it) {
                    continue
                }
                val ofZipUrl = filmBean.ofZipUrl
                if (ofZipUrl.isNullOrBlank()) {
                    resList.add(filmBean)
                } else {
                    if (tipList.contains(filmBean.tip)) {
                        resList.add(filmBean)
                    }
                }
            }
        }
    } else {
        resList.addAll(filmList)
    }

    data.postValue(resList)
}
