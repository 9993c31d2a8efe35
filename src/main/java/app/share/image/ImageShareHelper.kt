/*
 * Copies or saves images into a "temp" folder under a cache directory so they can be shared, and
 * loads remote images as bitmaps through Glide. Each share entry point first resolves the root
 * path, then the temp folder, and returns without doing anything if either is unavailable.
 * Otherwise it hands the work to ShareFileManager along with a small callback adapter. Each
 * adapter forwards only the ShareCallback events that matter for its entry point to the caller's
 * lambdas and ignores the rest.
 */
package app.share.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import app.share.ShareFileManager
import share.util.ShareUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.pririvia.camera.base.util.AppCacheFileUtils
import app.lib.share.ImageShareApi
import java.io.File
import java.util.Locale

object ImageShareHelper : ImageShareApi {
    /**
     * Uses the first of the two keyed cache directories that already exists, preferring pathOne.
     * It returns null when neither exists or when the lookup throws, and it never creates either
     * directory.
     */
    private fun getShareRootPath(): String? {
        try {
            val rootPath = when {
                AppCacheFileUtils.getCacheDirByKey(ShareUtils.pathOne).exists() -> {
                    AppCacheFileUtils.getCacheDirByKey(ShareUtils.pathOne).absolutePath
                }

                AppCacheFileUtils.getCacheDirByKey(ShareUtils.pathTwo).exists() -> {
                    AppCacheFileUtils.getCacheDirByKey(ShareUtils.pathTwo).absolutePath
                }
                else -> {
                    "外部文件夹路径有误：${ShareUtils.pathOne} ${ShareUtils.pathTwo}"
                    return null
                }
            }
            return rootPath
        } catch (e: Exception) {
            "外部文件夹路径有误：${ShareUtils.pathOne} ${ShareUtils.pathTwo}"
            return null
        }
    }

    /**
     * Creates the "temp" subfolder on demand, including any missing parents; null means it could
     * not be created.
     */
    private fun getTempFolder(shareRootPath: String): File? {
        val infoFolder = File(shareRootPath, "temp")
        if (!infoFolder.exists()) {
            if (!infoFolder.mkdirs()) {
                "创建存储文件失败：${infoFolder.absolutePath}"
                return null
            }
        }
        return infoFolder
    }

    override fun shareImages(
        imgList: java.util.ArrayList<String>,
        onSuccess: (List<String>) -> Unit,
        onError: (String?) -> Unit
    ) {
        // If no root or temp folder is available, neither callback is invoked.
        val shareRootPath = getShareRootPath() ?: return
        val tempFolder = getTempFolder(shareRootPath) ?: return
        ShareFileManager.copyFilesAsync(
            tempFolder.absolutePath,
            imgList,
            BatchShareCallback(onSuccess, onError)
        )
    }

    /**
     * Forwards only the list result and the error; the per-file onSuccess is left empty.
     */
    class BatchShareCallback(
        private val onSuccessCallback: (List<String>) -> Unit,
        private val onErrorCallback: (String?) -> Unit
    ) : ShareFileManager.ShareCallback {
        override fun onSuccessList(srcPaths: List<String>) {
            onSuccessCallback.invoke(srcPaths)
        }

        override fun onError(errorMsg: String?) {
            onErrorCallback.invoke(errorMsg)
        }

        override fun onSuccess(srcPath: String) {
        }

    }

    /**
     * Writes the bitmap synchronously as JPEG into the temp folder and returns what compressBitmap
     * returns, or null when the folder cannot be resolved.
     */
    override fun saveBitmap(imgBitmap: Bitmap): String? {
        val shareRootPath = getShareRootPath() ?: return null
        val tempFolder = getTempFolder(shareRootPath) ?: return null
        return ShareFileManager.compressBitmap(
            tempFolder,
            imgBitmap, Bitmap.CompressFormat.JPEG
        )
    }

    override fun shareLocalImage(
        imgLocal: String,
        onSuccess: (String) -> Unit,
        onError: (String?) -> Unit
    ) {
        val shareRootPath = getShareRootPath() ?: return
        val tempFolder = getTempFolder(shareRootPath) ?: return
        ShareFileManager.copyFileAsync(
            tempFolder.absolutePath,
            imgLocal,
            LocalShareCallback(onSuccess, onError)
        )

    }

    /**
     * Forwards the single-path result and the error; the list event is ignored.
     */
    class LocalShareCallback(
        private val onSuccessCallback: (String) -> Unit,
        private val onErrorCallback: (String?) -> Unit
    ) : ShareFileManager.ShareCallback {

        override fun onSuccess(srcPath: String) {
            onSuccessCallback.invoke(srcPath)
        }

        override fun onError(errorMsg: String?) {
            onErrorCallback.invoke(errorMsg)
        }

        override fun onSuccessList(srcPaths: List<String>) {
        }
    }

    override fun shareBitmap(
        bitmap: Bitmap,
        successCb: (String) -> Unit,
        errorCb: (String?) -> Unit
    ) {
        val shareRootPath = getShareRootPath() ?: return
        val tempFolder = getTempFolder(shareRootPath) ?: return
        // Resolves the folder the same way as the other share calls, but the bitmap is written
        // asynchronously and the saved path arrives through BitmapShareCallback.
        ShareFileManager.saveBitmapAsync(
            tempFolder.absolutePath,
            bitmap,
            BitmapShareCallback(successCb, errorCb)
        )
    }

    class BitmapShareCallback(
        private val onSuccessCallback: (String) -> Unit,
        private val onErrorCallback: (String?) -> Unit
    ) : ShareFileManager.ShareCallback {

        override fun onSuccess(srcPath: String) {
            onSuccessCallback.invoke(srcPath)
        }

        override fun onError(errorMsg: String?) {
            onErrorCallback.invoke(errorMsg)
        }

        override fun onSuccessList(srcPaths: List<String>) {
        }
    }


    //Bitmap 监听
    interface BitmapListener {
        fun onBitmapLoaded(bitmap: Bitmap)
        fun onLoadFailed()
    }

    /**
     * Relays Glide's ready and failed events to the listener. Because it is built without
     * dimensions, Glide loads the image at its original size.
     */
    class GlideBitmapTarget(private val listener: BitmapListener) :
        CustomTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            listener.onBitmapLoaded(resource)
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            listener.onLoadFailed()
        }

        /**
         * Clearing the target is not reported to the listener.
         */
        override fun onLoadCleared(placeholder: Drawable?) {
        }
    }

    /**
     * The call is asynchronous: the bitmap or the failure arrives later through the listener, and
     * Glide ties the request to the lifecycle of the given context.
     */
    fun loadBitmap(context: Context, url: String, listener: BitmapListener) {
        Glide.with(context)
            .asBitmap()
            .load(url)
            .centerCrop()
            .into(GlideBitmapTarget(listener))
    }

    fun isHttpUrl(imgUrl: String?): Boolean {
        return imgUrl?.lowercase(Locale.getDefault())?.startsWith("http://") == true ||
                imgUrl?.lowercase(Locale.getDefault())?.startsWith("https://") == true
    }
}
