/*
 * Holds the album screen state for one film, keyed by filmTip. init must run first: it stores the
 * tip, gets an ICommonViewModel from DataService for the activity, loads the film photo and then
 * follows current-film updates. Each update is posted to both LiveData fields and kept in
 * currentFilmPhoto. Video task lists and task deletion are passed to the Flutter service rather
 * than the data layer.
 */
package com.pririvia.camera.album.model

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pririvia.camera.data.api.DataService
import com.pririvia.camera.data.api.bean.FilmPhotoBean
import com.pririvia.camera.data.api.bean.ICommonViewModel
import com.pririvia.camera.data.api.bean.Photo
import com.pririvia.flutter.api.IVideoFlutterService
import com.pririvia.flutter.api.listener.IVideoTaskListListener
import com.pririvia.flutter.api.listener.IVideoTasksDeleteListener
import com.pririvia.flutter.api.pojo.FlutterFilmEffect
import com.pririvia.flutter.imp.VideoFilterData
import com.pririvia.flutter.imp.VideoFilterTask
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import tv.athena.core.axis.Axis

class AlbumViewModel : ViewModel() {

    /**
     * This is assigned inside init's coroutine, so it is null until then. While it is null, the
     * query methods return null, reloadData does nothing and deletePhotos yields 0.
     */
    private var commonViewModel: ICommonViewModel? = null

    var currentFilmPhoto: FilmPhotoBean? = null

    /**
     * This field and filmPhotoLiveData always receive the same bean, so two observers can each
     * follow it.
     */
    val currentFilmLiveData = MutableLiveData<FilmPhotoBean>()

    val filmPhotoLiveData = MutableLiveData<FilmPhotoBean>()

    var videoFilterLiveData = MutableLiveData<VideoFilterData>()

    /**
     * This stays empty until init sets it. reloadData and the current-film observer both compare
     * against it.
     */
    var filmTip = ""

    fun queryBoughtFilmPhoto(): MutableLiveData<ArrayList<FilmPhotoBean>>? {
        return commonViewModel?.queryBoughtFilmPhoto()
    }

    fun queryAllPhoto(): MutableLiveData<List<Photo>>? {
        return commonViewModel?.queryAllPhoto()
    }

    fun deleteTasks(taskList: List<VideoFilterTask>, listener: IVideoTasksDeleteListener) {
        // Tasks with a null taskId are skipped; for example, three tasks where one id is null send
        // two ids.
        val list = ArrayList<String>()
        taskList.forEach {
            it.taskId?.let { id ->
                list.add(id)
            }
        }
        Axis.getService(IVideoFlutterService::class.java)
            ?.andCallFlutterAPI()?.deleteTask(list, listener)
    }

    fun init(activity: FragmentActivity, filmTip: String) {
        this.filmTip = filmTip
        viewModelScope.launch {
            // This is assigned before reloadData is called, so the coroutine that reloadData
            // launches finds it already set.
            commonViewModel = Axis.getService(DataService::class.java)?.getCommonViewModel(activity)
            reloadData()
            commonViewModel?.queryCurrentFilmPhoto()?.observe(activity) {
                // Only updates for this screen's tip get through; updates for any other film are
                // ignored.
                if (it?.film?.tip == filmTip) {
                    postFilmPhoto(it)
                }
            }
        }
    }

    fun reloadData() {
        viewModelScope.launch {
            // If there is no commonViewModel or no deferred result, the reload ends without
            // posting anything.
            val result = (commonViewModel
                ?: return@launch).queryFilmPhotoByFilmTipAsync(filmTip)
                ?: return@launch
            val value = result.await()
            // A null result leaves the earlier bean and LiveData values as they were.
            value?.let {
                currentFilmPhoto = it
                currentFilmLiveData.postValue(it)
                filmPhotoLiveData.postValue(it)
            }
        }
    }

    fun deletePhotos(photos: ArrayList<Photo>): Deferred<Int> = viewModelScope.async {
        // The result stays 0 when the data layer is missing or returns no count.
        var result = 0
        commonViewModel?.deletePhotosAsync(photos)?.await()?.let {
            result = it
        }
        return@async result
    }

    private fun postFilmPhoto(filmPhotoBean: FilmPhotoBean) {
        // If a bean is already held, only its film is replaced in place and its other fields are
        // kept. Otherwise the incoming bean is used as it is.
        val bean = currentFilmPhoto?.apply {
            film = filmPhotoBean.film
        } ?: filmPhotoBean
        currentFilmPhoto = bean
        currentFilmLiveData.postValue(bean)
        filmPhotoLiveData.postValue(bean)
    }

    fun loadTaskList(
        context: Context, filmEffect: FlutterFilmEffect,
        listener: IVideoTaskListListener
    ) {
        // The video page is the first to need the Flutter side; initFlutter binds its channels once.
        Axis.getService(IVideoFlutterService::class.java)?.apply { initFlutter() }
            ?.andCallFlutterAPI()?.getTaskList(context, filmEffect, listener)
    }
}
