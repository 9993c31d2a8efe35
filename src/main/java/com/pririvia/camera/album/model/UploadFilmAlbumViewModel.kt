/*
 * Uploads a local image through AliyunUploader and passes the resulting url to a callback at most
 * once. uploadImageFile switches to the main thread and calls uploadFile. uploadFile starts the
 * upload, which subscribeUpload runs on the io scheduler and feeds into a fresh LiveData, and then
 * observes that LiveData on the owner. A completed upload posts its url and an error posts "". A
 * blank path or a missing file shows a toast and posts nothing.
 */
package com.pririvia.camera.album.model

import android.annotation.SuppressLint
import android.widget.Toast
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import app.upload.core.UploadResult
import com.dralavo.storage.upload.aliyun.AliyunUploader
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.withContext
import java.io.File
import tv.athena.util.RuntimeInfo

class UploadFilmAlbumViewModel : ViewModel() {

    @SuppressLint("CheckResult")
    private fun createUploadLiveData(path: String) =
        MutableLiveData<String>().also {
            // The upload starts before the caller observes this LiveData. Because LiveData keeps
            // the latest posted value, an early result still reaches an observer that is attached
            // later.
            subscribeUpload(path, AliyunUploader::uploadFileWithProgressForFimo, it)
        }

    private fun subscribeUpload(
        path: String,
        upload: (String) -> Observable<UploadResult>,
        data: MutableLiveData<String>
    ) {
        // No value is posted here, so the observer in uploadFile never fires and the callback is
        // not invoked.
        if (path.isBlank()) {
            Toast.makeText(RuntimeInfo.sAppContext, "没有有效的上传文件", Toast.LENGTH_SHORT).show()
            return
        }
        val file = File(path)
        // A file that does not exist leaves doUpload null, which leads to the toast below.
        val doUpload = if (!file.exists()) {
            null
        } else {
            upload(file.absolutePath)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    postUploadResult(data, it)
                }, {
                    // A failed upload posts an empty url, which the callback gets as the failure.
                    printError(it)
                    data.postValue("")
                })
        }
        // doUpload is non-null only when a subscription was created, so the toast appears only for
        // a missing file.
        doUpload ?: Toast.makeText(RuntimeInfo.sAppContext, "没有有效的上传文件", Toast.LENGTH_SHORT).show()
    }

    private fun printError(it: Throwable?) {
        it?.printStackTrace()
    }

    private fun postUploadResult(data: MutableLiveData<String>, it: UploadResult) {
        // Results whose complete flag is false are dropped, so only a finished upload posts its
        // url.
        if (it.complete)
            data.postValue(it.url)
    }

    private fun uploadFile(path: String, owner: LifecycleOwner, callback: (String) -> Unit) {
        val data = createUploadLiveData(path)
        data.observe(owner, object : Observer<String> {
                override fun onChanged(url: String) {
                    callback.invoke(url)
                    // The observer removes itself after the first url, or the empty one of a
                    // failure, so the callback runs at most once.
                    data.removeObserver(this)
                }
            })
    }

    suspend fun uploadImageFile(
            path: String?, owner: LifecycleOwner, callback: (String) -> Unit) {
        // The rest runs on Main because LiveData.observe must be called on the main thread.
        withContext(kotlinx.coroutines.Dispatchers.Main) {
            // A null or empty path answers "" at once, the same value that a failed upload
            // delivers.
            if (path.isNullOrEmpty()) {
                callback.invoke("")
                return@withContext
            }
            uploadFile(path, owner, callback)
        }
    }

}
