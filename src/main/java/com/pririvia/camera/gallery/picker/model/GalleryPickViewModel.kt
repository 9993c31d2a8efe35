/*
 * Backs an image picker by scanning device images from MediaStore on the IO dispatcher, grouping
 * them by parent folder into albums and publishing photos and albums through LiveData. When the
 * cursor holds more than batchSize rows, photos are posted in batches during the scan, and the
 * rest stay reachable through setSelectedAlbum and getDisplayedPage. Separately, onFilmTipSelected
 * fixes how many images may be picked, either directly or from a film record loaded through
 * DataService. importMultiImages needs that film record, so for any other tip it works only after
 * loadMaxCountConfig has stored filmPhotoLiveData.
 */
package com.pririvia.camera.gallery.picker.model

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.camera.util.BuglyHelper
import app.camera.core.gallery.picker.bean.PhotoAlbum
import app.camera.core.gallery.picker.bean.PhotoInfo
import image.query.ImageQueryConfig
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.data.api.DataService
import com.pririvia.camera.data.api.bean.CropNumberOfSelect
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.FilmPhotoBean
import com.pririvia.camera.gallery.common.CropRenderUtils
import com.pririvia.camera.usecenter.api.UserCenterService
import java.io.File
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext
import tv.athena.core.axis.Axis

class GalleryPickViewModel : ViewModel() {

    private var queryOffset = 0
    /**
     * Passed with queryOffset to ImageQueryConfig.getSortOrder, which builds the sort clause of
     * the MediaStore query.
     */
    var pageSize = 70

    //扫描的图片是否准备就绪.
    private var photosReady = false

    /**
     * Holds the loaded film's crop setting; for CROP_MORE its value also becomes the pick limit.
     */
    val cropNumberLiveData = MutableLiveData<CropNumberOfSelect>()

    /**
     * Must be set before importMultiImages is called, which throws otherwise.
     */
    val filmPhotoLiveData = MutableLiveData<FilmPhotoBean>()

    //图片总数超过该数量时分批回传.
    val batchSize = 200

    //VIP可选的图片数量.
    val vipMaxCount = 10

    /**
     * Limit for a film that is not bought when the user is not VIP.
     */
    val freeMaxCount = 1

    /**
     * Limit for prism films, applied even for VIP users.
     */
    val prismMaxCount = 1

    /**
     * Set to 1 right away for "preview" and "AVATAR_CIRCLE", otherwise only after the film query
     * finishes.
     */
    val maxCountLiveData = MutableLiveData<Int>()

    /**
     * Replaced in full at the end of each scan, from the IO thread.
     */
    val allPhotos = mutableListOf<PhotoInfo>()

    /**
     * Backing list for getDisplayedPage, holding either every photo or only the selected album's
     * photos.
     */
    private val displayedPhotos = mutableListOf<PhotoInfo>()

    val albumsLiveData = MutableLiveData<List<PhotoAlbum>>()

    /**
     * Lookups with contains and indexOf depend on PhotoAlbum equality to merge photos from the
     * same folder.
     */
    private val albums = mutableListOf<PhotoAlbum>()

    /**
     * Read during the scan to decide whether an intermediate batch posts all photos or just this
     * album's.
     */
    private var selectedAlbum: PhotoAlbum? = null

    val photosLiveData = MutableLiveData<List<PhotoInfo>>()

    //头像模式crop的圆形样式.
    var avatarCircle = false

    /**
     * Logs failures of coroutines started through createCoroutineScope so they do not crash the
     * app.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, exception ->
        LogUtils.d("GalleryPick", "选择图片数据错误", exception)
    }

    private fun createCoroutineScope(): CoroutineScope {
        // Built on viewModelScope, so the scan and the film query are cancelled when the view
        // model is cleared.
        return viewModelScope + exceptionHandler
    }

    /**
     * Returns without changing any LiveData if either service is missing or no film record is
     * found. The query runs on IO, and the values are set on the main thread, with
     * filmPhotoLiveData written before the count values.
     */
    private fun loadMaxCountConfig(activity: FragmentActivity, filmTip: String) {
        val dataService = Axis.getService(DataService::class.java) ?: return
        val commonViewModel = dataService.getCommonViewModel(activity) ?: return
        createCoroutineScope().launch(Dispatchers.IO) {
            val filmPhotoBean = commonViewModel.queryFilmPhotoByFilmTipAsync(filmTip).await()
                ?: return@launch
            withContext(Dispatchers.Main.immediate) {
                val film = filmPhotoBean.film ?: return@withContext
                filmPhotoLiveData.value = filmPhotoBean
                cropNumberLiveData.value = film.cropNumberOfSelect
                when (film.cropNumberOfSelect) {
                    CropNumberOfSelect.CROP_MORE -> {
                        // cropNumberLiveData was set on the line above, so this reads the film's
                        // own count and uses 2 only when that count is null.
                        maxCountLiveData.value = cropNumberLiveData.value?.value ?: 2
                    }
                    else -> {
                        maxCountLiveData.value = resolveMaxCount(film)
                    }
                }
            }
        }
    }

    private fun isPrismFilm(film: Film): Boolean {
        // The tip "fimoPrism100" is the only one treated as prism.
        return listOf("fimoPrism100").contains(film.tip)
    }

    /**
     * Checks run in order, so a prism film gives 1 even for VIP users. Next, an unbought film
     * gives 1 when the user is not VIP or the service is missing. Otherwise the limit is 10, so a
     * bought film for a non-VIP user allows 10.
     */
    private fun resolveMaxCount(film: Film) = when {
        isPrismFilm(film) -> {
            prismMaxCount
        }
        !film.isBuy && Axis.getService(UserCenterService::class.java)?.isVIP != true -> {
            freeMaxCount
        }
        else -> vipMaxCount
    }

    /**
     * Renders the chosen URIs as JPEG at quality 90 using the stored film, and suspends until the
     * render result arrives.
     */
    suspend fun importMultiImages(activity: FragmentActivity, imageUris: ArrayList<Uri>): Boolean {
        val filmPhotoBean = filmPhotoLiveData.value
        requireNotNull(filmPhotoBean) { "多图导入失败，film photo 丢失" }
        return CropRenderUtils.render(
            activity,
            MutableLiveData(filmPhotoBean),
            imageUris,
            Bitmap.CompressFormat.JPEG,
            90
        ).await()
    }

    /**
     * Copies the chosen photos into displayedPhotos instead of keeping a live link, and null
     * selects every photo.
     */
    fun setSelectedAlbum(album: PhotoAlbum?) {
        selectedAlbum = album
        displayedPhotos.clear()
        if (album == null) {
            displayedPhotos.addAll(allPhotos)
        } else {
            displayedPhotos.addAll(album.photoInfoList)
        }
    }

    /**
     * Clamps the end to the list size and returns a subList view, which a later change to
     * displayedPhotos invalidates. With 250 photos, start 200 gives 50 items, and start 300 gives
     * an empty list.
     */
    fun getDisplayedPage(start: Int = 0, count: Int = batchSize): List<PhotoInfo> {
        var end = start + count
        if (end >= displayedPhotos.size) {
            end = displayedPhotos.size
        }
        if (start > end) return mutableListOf()
        return displayedPhotos.subList(start, end)
    }

    fun onFilmTipSelected(activity: FragmentActivity, filmTip: String) {
        when (filmTip) {
            "preview" -> {
                maxCountLiveData.value = 1
            }
            "AVATAR_CIRCLE" -> {
                maxCountLiveData.value = 1
                // This method only ever sets the flag true.
                avatarCircle = true
            }
            else -> {
                loadMaxCountConfig(activity, filmTip)
            }
        }
    }

    /**
     * The cursor passes to the coroutine, which closes it in finally. An empty cursor is closed
     * here, and a null cursor ends the call with nothing posted.
     */
    fun loadPhotos(context: Context) {
        val query = context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            ImageQueryConfig.columns,
            ImageQueryConfig.imageSelection,
            ImageQueryConfig.mimeTypes,
            ImageQueryConfig.getSortOrder(queryOffset, pageSize)
        ) ?: return
        // True when the cursor has more than batchSize rows, which turns on intermediate posting.
        val dividePages = query.count > batchSize

        if (query.count > 0) {
            createCoroutineScope().launch(Dispatchers.IO) {
                try {
                    val photos = mutableListOf<PhotoInfo>()
                    query.moveToFirst()
                    do {
                        // Stops work after the scope is cancelled, closing the cursor and throwing
                        // to leave the loop.
                        if (!isActive) {
                            query.close()
                            throw Throwable("view model 已摧毁，停止查询")
                        }
                        // These defaults mean that a row whose reads fail is skipped by the check
                        // below.
                        var filePath = ""
                        var contentUri: Uri? = null
                        var date = ""
                        var size = 0
                        try {
                            filePath = query.getString(
                                query.getColumnIndexOrThrow(
                                    ImageQueryConfig.columns[1]
                                )
                            )
                            // Builds the content URI by appending the ID column's text to the
                            // external images URI.
                            contentUri = Uri.withAppendedPath(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                query.getString(query.getColumnIndex(ImageQueryConfig.columns[0]))
                            )
                            date = query.getString(
                                query.getColumnIndexOrThrow(
                                    ImageQueryConfig.columns[2]
                                )
                            )
                            size = query.getInt(
                                query.getColumnIndexOrThrow(ImageQueryConfig.columns[3])
                            )
                        } catch (e: Exception) {
                            BuglyHelper.reportException(e)
                        }
                        // Rows with no date, or with neither path nor URI, are skipped, and
                        // continue still advances through moveToNext.
                        if ((TextUtils.isEmpty(filePath) && contentUri == null) || TextUtils.isEmpty(
                                date
                            )
                        ) {
                            continue
                        }
                        val file = File(filePath)
                        // Only files larger than 10 KB that exist are kept, so an 8 KB image is
                        // dropped.
                        val validImageFile = size > 10 * 1024 && file.exists()
                        val photoInfo =
                            PhotoInfo(date, filePath, contentUri)
                        if (validImageFile) {
                            photos.add(
                                photoInfo
                            )
                        }
                        // Posts a snapshot each time the valid count reaches a multiple of
                        // batchSize. With 450 photos, posts happen at 200 and 400, and the last 50
                        // are not posted in the loop.
                        if (photos.size % batchSize == 0 && dividePages) {
                            val currentAlbum = selectedAlbum
                            if (currentAlbum == null) {
                                photosLiveData.postValue(photos.toList())
                            } else {
                                val photoAlbum = albums[albums.indexOf(currentAlbum)]
                                photosLiveData.postValue(photoAlbum.photoInfoList.toList())
                            }
                        }
                        // Albums are built only during the first complete scan, with each folder's
                        // first photo used as its cover.
                        if (!photosReady && validImageFile) {
                            val parentFile = file.parentFile
                            val photoAlbum = PhotoAlbum()
                            photoAlbum.name = parentFile.name
                            photoAlbum.path = parentFile.absolutePath
                            photoAlbum.cover =
                                photoInfo
                            if (!albums.contains(photoAlbum)) {
                                val photoInfoList =
                                    mutableListOf<PhotoInfo>()
                                photoInfoList.add(
                                    photoInfo
                                )
                                photoAlbum.photoInfoList = photoInfoList
                                albums.add(photoAlbum)
                                albumsLiveData.postValue(albums.toList())
                            } else {
                                albums[albums.indexOf(photoAlbum)].photoInfoList.add(photoInfo)
                            }
                        }
                        if (!isActive) {
                            query.close()
                            throw Throwable("view model 已摧毁，停止查询")
                        }
                    } while (query.moveToNext())

                    // Swaps in the new results only after the whole cursor has been read.
                    allPhotos.clear()
                    displayedPhotos.clear()
                    allPhotos.addAll(photos)
                    displayedPhotos.addAll(photos)
                    // A larger result was already posted in batches, so only a short list is
                    // posted whole here.
                    if (allPhotos.size <= batchSize) {
                        photosLiveData.postValue(allPhotos.toList())
                    }
                    withContext(Dispatchers.Main) {
                        // Hands the live albums list to observers instead of a copy.
                        albumsLiveData.value = albums
                    }
                    photosReady = true
                } finally {
                    // Skips closing when the cancellation path has already closed the cursor.
                    if (!query.isClosed) {
                        query.close()
                    }
                }
            }
        } else {
            query.close()
        }
    }
}
