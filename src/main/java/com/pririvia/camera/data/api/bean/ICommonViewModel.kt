/*
 * Declares the view-model contract for films and photos: querying, buying, trying, restoring,
 * tagging, hiding and deleting them. Most operations return LiveData for observers, and several
 * also have a Deferred form for coroutine callers. The deprecated LiveData variants point callers
 * to their Async counterparts. isBuyFilm is the only suspend function, while filmListOfUser and
 * boughtFilmsGoodTip return their lists directly.
 */
package com.pririvia.camera.data.api.bean

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Deferred

interface ICommonViewModel {

    @Deprecated(message = "尽量使用 queryFilmCommonAsync 方法")
    fun queryFilmCommon(): MutableLiveData<List<Film>>

    fun queryFilmCommonAsync(): Deferred<List<Film>>

    @Deprecated(message = "尽量使用 queryFilmByTipAsync 方法")
    fun queryFilmByTip(tip: String): MutableLiveData<Film>

    /**
     * Unlike the deprecated LiveData form, this returns a nullable Film, so callers must handle
     * null.
     */
    fun queryFilmByTipAsync(tip: String): Deferred<Film?>

    fun queryAllFilm(): MutableLiveData<List<Film>>

    fun queryAllPhoto(): MutableLiveData<List<Photo>>

    fun queryAllPurchaseGoodTip(): LiveData<ArrayList<String>>

    fun buyFilm(tip: String): LiveData<Film>

    fun tryFilm(tip: String): LiveData<Film>

    fun updateFilmTagName(tip: String, tagName: String, filmName: String): LiveData<Boolean>

    /**
     * Applies many tip-to-tag pairs in one call, and takes no film name, unlike the three-argument
     * overload.
     */
    fun updateFilmTagName(tipAndTag: Map<String, String>): LiveData<Boolean>

    fun setCurrentFilm(tip: String)

    fun queryCurrentFilmPhoto(): MutableLiveData<FilmPhotoBean>

    fun querySearchFilms(keyWord: String): MutableLiveData<List<Film>>

    /**
     * isVIP defaults to false, so callers that omit it get the non-VIP behaviour.
     */
    fun setFilmCommon(list: ArrayList<String>, isVIP: Boolean = false): MutableLiveData<Boolean>


    fun queryFilmPhotoByFilmTip(tip: String): MutableLiveData<FilmPhotoBean>

    fun queryFilmPhotoByFilmTipAsync(tip: String): Deferred<FilmPhotoBean?>

    /**
     * count defaults to 5 when the caller does not pass it.
     */
    fun queryFilmPhoto(films: List<Film>, count: Int = 5): Deferred<MutableList<FilmPhotoBean>?>

    fun queryCameraFilmPhotoList(): MutableLiveData<ArrayList<FilmPhotoBean>>

    fun increaseCameraIndex(tip: String)

    fun queryBoughtFilmPhoto(): MutableLiveData<ArrayList<FilmPhotoBean>>

    fun filmListOfUser(): ArrayList<String>

    fun updatePhoto(photo: Photo)

    suspend fun isBuyFilm(tip: String): Boolean

    fun boughtFilmsGoodTip(): ArrayList<String>

    fun restoreFilm(tips: ArrayList<String>): MutableLiveData<Boolean>

    fun deletePhotos(photos: ArrayList<Photo>): LiveData<Int>

    fun deletePhotosAsync(photos: ArrayList<Photo>): Deferred<Int>

    @Deprecated(message = "尽量使用 hideFilmCameraOrderAsync 方法")
    fun hideFilmCameraOrder(tip: String): LiveData<Boolean>
    fun hideFilmCameraOrderAsync(tip: String): Deferred<Boolean>

    fun insertPhoto(photo: Photo)

    fun resetFilm(): LiveData<Boolean>
}
