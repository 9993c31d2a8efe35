/*
 * Deletes each photo's repository row and its existing effect, negative and original files, then
 * refreshes the current film if affected, the bought list and the camera list, returning the count
 * of rows deleted.
 */
package com.pririvia.camera.data

import com.pririvia.camera.data.api.bean.Photo
import com.blankj.utilcode.util.FileUtils
import java.io.File

internal fun deletePhotosAsyncTask(
    photos: ArrayList<Photo>,
    model: CommonViewModel
): Int {
    var count = 0
    val filmTipList = arrayListOf<String>()
    photos.forEach {
        // Tips are gathered for every photo, including ones whose delete failed.
        filmTipList.add(it.filmTip)
        val res = filmPhotoRepository.deletePhoto(it)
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

    val filmPhotoBean = currentFilmPhoto.value
    val currentTip = filmPhotoBean?.film?.tip
    if (currentTip != null && filmTipList.indexOf(currentTip) >= 0) {
        model.queryCurrentFilmPhoto()
    }
    model.queryBoughtFilmPhoto()
    model.queryCameraFilmPhotoList()

    // Example: three photos with one failed delete return 2.
    return count
}
