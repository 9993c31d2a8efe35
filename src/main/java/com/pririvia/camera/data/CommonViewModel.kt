package com.pririvia.camera.data

import androidx.lifecycle.MutableLiveData
import app.camera.util.RxBus
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.data.api.DataService
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.FilmPhotoBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.athena.core.axis.Axis

/**
 * @description：首页 通用相关 功能类
 */
class CommonViewModel : ResultViewModel() {

    companion object {
        /**
         * These LiveData live in the companion object, so every CommonViewModel instance posts to
         * and reads the same three streams.
         */
        private val boughtFilmPhotos = MutableLiveData<MutableList<FilmPhotoBean?>>()

        private val cameraFilmPhotos = MutableLiveData<MutableList<FilmPhotoBean?>>()

        private val currentFilmPhoto = MutableLiveData<FilmPhotoBean>()

        val filmPhotoRepository = FilmPhotoRepository
    }

    /**
     * 排序后，查询 已购买 列表
     */
    fun queryBoughtFilmPhoto() {
        launch({
            val queryFilmByBought = filmPhotoRepository.queryFilmByBought()
            if (queryFilmByBought.size > 1) {
                queryFilmByBought.sortWith(BoughtFilmOrderComparator())
            }
            val filmList: MutableList<FilmPhotoBean?> = mutableListOf()
            // Unlike queryFilmPhoto, null beans stay in this list.
            queryFilmByBought.forEach { film ->
                filmList.add(film.createFilmPhotoBean(5))
            }
            boughtFilmPhotos.postValue(filmList)
        })
    }

    /**
     * 查询首页 相册列表
     */
    fun queryCameraFilmPhotoList() {
        launch({
            val filmDataList = mutableListOf<FilmPhotoBean?>()
            val commonTipList = mutableListOf<String>()
            val filmCommonList = filmPhotoRepository.queryFilmByCommon()

            // 常用
            filmCommonList.forEach { film ->
                val filmPhotoBean = film.createFilmPhotoBean(5)
                commonTipList.add(film.tip)
                filmDataList.add(filmPhotoBean)
            }

            // 最新
            val filmLatestList = filmPhotoRepository.queryFilmByLatest()
            filmLatestList.forEach { film ->
                if (filmDataList.size >= 9 || commonTipList.indexOf(film.tip) >= 0) { // 已满9个或已经存在常用里面了
                    film.order = 0
                    filmPhotoRepository.updateFilm(film)
                } else { // 不在常用里面
                    val filmPhotoBean = film.createFilmPhotoBean(5)
                    filmDataList.add(filmPhotoBean)
                }
            }

            cameraFilmPhotos.postValue(filmDataList)

            // 通知桌面小组件刷新
            RxBus.getInstance().post("K_APP_WIDGET_FILM_UPDATE", filmDataList)
        })
    }

    fun queryCurrentFilmPhoto() {
        launch({
            LogUtils.F("开始查询当前正在使用中胶卷")
            val currentFilmInUse = filmPhotoRepository.queryCurrentFilm()
                    ?: let {
                        LogUtils.q("查询到当前并没有正在使用中胶卷")
                        // 重置一次
                        Axis.getService(DataService::class.java)?.resetFilmInUse()
                    }
            LogUtils.F("当前胶卷为: $currentFilmInUse，名字: ${currentFilmInUse?.name}")
            if (null == currentFilmInUse) { // 到底还是没有要使用中胶卷
                // Null is posted on purpose so observers clear the current film instead of keeping
                // a stale one.
                currentFilmPhoto.postValue(null)
            } else { // 更改当前数据
                val photoBean = currentFilmInUse.createFilmPhotoBean(5)
                currentFilmPhoto.postValue(photoBean)
            }
        })
    }

    /**
     * 根据TIP查询某个胶卷
     */
    fun queryFilmByTip(filmData: MutableLiveData<Film>, tipValue: String) {
        launch({ filmData.postValue(filmPhotoRepository.queryFilmByTip(tipValue)) })
    }

    suspend fun queryFilmByTipAsync(tipValue: String) = withContext(Dispatchers.IO) {
        filmPhotoRepository.queryFilmByTip(tipValue)
    }


    fun queryFilmCommon(filmData: MutableLiveData<MutableList<Film>>) {
        launch({ filmData.postValue(filmPhotoRepository.queryFilmByCommon()) })
    }

    fun querySearchFilms(tipValue: String, filmData: MutableLiveData<MutableList<Film>>) {
        launch({
            val findFilms =
                    filmPhotoRepository.querySearchFilms("%${tipValue}%")
            filmData.postValue(findFilms)
        })
    }

    suspend fun queryFilmCommonAsync() = withContext(Dispatchers.IO) {
        val filmCommonList = filmPhotoRepository.queryFilmByCommon()
        filmCommonList
    }

    /**
     * 转化->胶卷Bean，跳过无法转化的胶卷
     */
    suspend fun queryFilmPhoto(filmList: List<Film>, type: Int): List<FilmPhotoBean> = withContext(Dispatchers.IO) {
        mutableListOf<FilmPhotoBean>().also { filmDataList ->
            filmList.forEach { film ->
                val filmPhotoBean = film.createFilmPhotoBean(type)
                if (null != filmPhotoBean) {
                    filmDataList.add(filmPhotoBean)
                }
            }
        }
    }


    fun queryFilmPhotoByFilmTip(tipValue: String, image: MutableLiveData<FilmPhotoBean>) {
        launch({
            // If no film matches the tip, nothing is posted and observers keep their previous
            // value.
            filmPhotoRepository.queryFilmByTip(tipValue)?.let {
                val fb = it.createFilmPhotoBean(null)
                image.postValue(fb)
            }
        })
    }

    suspend fun queryFilmPhotoByFilmTipAsync(tipValue: String) = withContext(Dispatchers.IO) {
        filmPhotoRepository.queryFilmByTip(tipValue)?.createFilmPhotoBean(null)
    }
}
