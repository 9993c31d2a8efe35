/*
 * Renames a film's tag along two independent paths: a coroutine on the IO dispatcher sends the new
 * tag to the net center service, while the calling thread updates the local film row and posts the
 * outcome. The network response is never read and its errors are only logged, so the local lookup
 * and update alone decide whether data gets false or true.
 */
package com.pririvia.camera.data

import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.netcenter.api.NetCenterService
import com.pririvia.camera.netcenter.api.bean.NetCenterException
import com.pririvia.camera.netcenter.api.bean.UserSyncData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tv.athena.core.axis.Axis

internal fun CommonViewModel.updateFilmTagNameAction(tip: String, tag: String, data: MutableLiveData<Boolean>) {
    // Launch returns at once, so the local update below runs without waiting for the upload.
    CoroutineScope(Dispatchers.IO).launch {
        var userSyncFilms: MutableList<UserSyncData.Film> = mutableListOf()
        val userSyncFilm = UserSyncData.Film().apply {
            this.goodId = tip
            this.tagName = tag
        }
        userSyncFilms.add(userSyncFilm) //只传1个

        val userSyncData = UserSyncData().apply {
            this.films = userSyncFilms
        }
        try {
            // A missing service or a null deferred ends the upload quietly.
            val netCenterService =
                Axis.getService(NetCenterService::class.java) ?: return@launch
            val userAsync = netCenterService.userAsync(userSyncData) ?: return@launch
            val userSyncRsp = userAsync.await()
        } catch (e: Exception) {
            e.printStackTrace()
            if (e is NetCenterException) {
                LogUtils.i("tip: $tip, code: ${e.code}, message: ${e.message}")
            } else {
                LogUtils.i("tip: $tip, message: ${e.message}")
            }
        }
    }

    val dbFilm = filmPhotoRepository.queryFilmByTip(tip)
    if (dbFilm == null) {
        LogUtils.i("film在数据库中查找为空，tip: $tip, tag: $tag")
        data.postValue(false)
        return
    }
    dbFilm.tagName = tag
    val upResult = filmPhotoRepository.updateFilm(dbFilm)
    // A count of zero or less from updateFilm counts as failure, so the list is not queried again.
    if (upResult <= 0) {
        LogUtils.i("更新数据失败,upResult: $upResult, dbFilm: $dbFilm")
        data.postValue(false)
        return
    }

    //胶卷标签名更新，重新查询胶卷列表数据
    queryCameraFilmPhotoList()
    data.postValue(true)
}
