/*
 * Deletes each given photo from the repository and, for rows actually removed, its effect,
 * negative and original files, then posts the deleted count and refreshes the view model's film
 * queries.
 */
package com.pririvia.camera.data

import androidx.lifecycle.MutableLiveData
import com.pririvia.camera.data.api.bean.Photo
import com.blankj.utilcode.util.FileUtils
import java.io.File

internal fun deletePhotosTask(
    photos: ArrayList<Photo>,
    deletedCount: MutableLiveData<Int>,
    model: CommonViewModel
) {
    var count = 0
    val filmTipList = arrayListOf<String>()
    photos.forEach {
        filmTipList.add(it.filmTip)
        val res = filmPhotoRepository.deletePhoto(it)
        // Files are removed only when the repository reports exactly one deleted row, so a failed
        // delete keeps them on disk.
        if (res == 1) {
            count++
            val bufferFile = File(it.effect)
            val negativeFile = File(it.negative)
            val originalFile = File(it.original)
            if (bufferFile.exists()) {
                FileUtils.delete(bufferFile)
            }
            if (negativeFile.exists()) {
                FileUtils.delete(negativeFile)
            }
            if (originalFile.exists()) {
                FileUtils.delete(originalFile)
            }
        }
    }
    deletedCount.postValue(count)

    val filmPhotoBean = currentFilmPhoto.value
    val currentTip = filmPhotoBean?.film?.tip
    // The current film is re-queried only if one of the given photos carried its tip.
    if (currentTip != null && filmTipList.indexOf(currentTip) >= 0) {
        model.queryCurrentFilmPhoto()
    }
    model.queryBoughtFilmPhoto()
    model.queryCameraFilmPhotoList()
}
