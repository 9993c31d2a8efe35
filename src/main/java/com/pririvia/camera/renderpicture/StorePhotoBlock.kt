/*
 * Records a newly taken photo for the film held in photoLiveData. It builds a Photo row, inserts
 * it into the database, puts it at the front of the bean's photo list, notifies the view model and
 * republishes the bean. It then launches a detached IO coroutine that, for bought films with a
 * logged-in user, reports one extra photo for the film to the network service. The function
 * returns without waiting for that report, whose errors are only logged.
 */
package com.pririvia.camera.renderpicture

import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.data.api.bean.FilmPhotoBean
import com.pririvia.camera.data.api.bean.ICommonViewModel
import com.pririvia.camera.data.api.bean.Photo
import com.pririvia.camera.data.db.AppDataBase
import com.pririvia.camera.netcenter.api.NetCenterService
import com.pririvia.camera.netcenter.api.bean.UserSyncData
import com.pririvia.camera.renderpicture.api.bean.RenderOrgPhoto
import com.pririvia.camera.usecenter.api.UserCenterService
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tv.athena.core.axis.Axis

/**
 * @description:    保存照片到数据库及request到计次上报拍照接口
 */
internal suspend fun storePhotoBlock(photoLiveData: MutableLiveData<FilmPhotoBean>, tempFilePath: String,renderOrgPhotos: List<RenderOrgPhoto>,
                                        sourcePath: String, photoType: Int, sourceType: Int, viewModel: ICommonViewModel) {
    // photoLiveData must already hold a bean; the !! throws otherwise.
    val curBean = photoLiveData.value!!

    // A bean without a film records nothing at all.
    curBean.film?.let { it ->
        val simpleDateFormat = SimpleDateFormat()
        simpleDateFormat.applyPattern("yyyy:MM:dd HH:mm:ss")
        // The stored path is tempFilePath for fimoCenturia100, otherwise the first original photo,
        // or null when there are no originals.
        val path = if(it.tip == "fimoCenturia100" ) tempFilePath else if (renderOrgPhotos.isNotEmpty()) renderOrgPhotos[0].path else null

        val photo = Photo(System.currentTimeMillis(), it.id, it.tip, sourcePath, path, tempFilePath, simpleDateFormat.format(Date()), photoType, sourceType)

        // When no database instance exists, the insert is skipped but the in-memory list and view
        // model are still updated.
        if (AppDataBase.getInstance() != null) {
            AppDataBase.getInstance()!!.photoDao.insertOrIgnore(photo)
        }

        val photoList = photoLiveData.value!!.photos?.toMutableList()
                ?: ArrayList()

        // Inserting at index 0 keeps the newest photo first.
        photoList.add(0, photo)

        curBean.photos = photoList

        viewModel.insertPhoto(photo)
        viewModel.increaseCameraIndex(it.tip)
        // postValue allows this to run off the main thread; observers receive the update later.
        photoLiveData.postValue(curBean)

        // 调用接口，统计用户计数
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Films that were not bought are never synced.
                if (it.isBuy.not()) {
                    // 拍照完成，免费的不调用同步
                    return@launch
                }
                val loginService = Axis.getService(UserCenterService::class.java)
                val userInfo = loginService?.getUserInfoFromSp()

                if (null == userInfo) {
                    return@launch
                }
                val data = UserSyncData()
                val filmTemp = ArrayList<UserSyncData.Film>()
                val filmRelation = UserSyncData.Film()
                // The sync sends a single film entry with increasePhoto set to 1, so each call
                // adds exactly one photo to the user's count for that film.
                filmRelation.goodId = curBean.film!!.tip
                filmRelation.increasePhoto = 1
                filmTemp.add(filmRelation)
                data.films = filmTemp

                val netCenterService = Axis.getService(NetCenterService::class.java)
                netCenterService?.userAsync(data)?.await()
                LogUtils.i("拍照张数同步成功")
            } catch (e: Exception) {
                LogUtils.d("拍照张数同步错误，${e.toString()}")
            }
        }

    }
}
