/*
 * Copies files, or encodes bitmaps, into a share folder under names starting with "share", and
 * reports the outcome through ShareCallback. Before writing, each copy or save operation deletes
 * every file in the folder whose name starts with that prefix, so only the latest batch remains.
 * The Async variants hand the same work to DelayedTasks.submit, so their callbacks run wherever
 * that task runs. The plain variants run and call back on the caller's thread.
 */
package app.share

import android.graphics.Bitmap
import app.camera.util.FileUtils
import app.thread2.DelayedTasks
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.Locale

object ShareFileManager {

    const val FILE_PREFIX = "share"

    fun saveBitmapAsync(saveFolderPath: String, bitmap: Bitmap, listener: ShareCallback) {
        DelayedTasks.submit {
            saveBitmap(saveFolderPath, bitmap, listener)
        }
    }

    fun copyFileAsync(saveFolderPath: String, path: String, listener: ShareCallback) {
        DelayedTasks.submit {
            copyFile(saveFolderPath, path, listener)
        }
    }

    fun copyFilesAsync(saveFolderPath: String, imgPathList: ArrayList<String>, listener: ShareCallback) {
        DelayedTasks.submit {
            copyFiles(saveFolderPath, imgPathList, listener)
        }
    }

    fun copyFile(saveFolderPath: String, path: String, listener: ShareCallback) {
        val folder = File(saveFolderPath)
        if (folder.exists()) {
            // Deleting first means that any path returned by an earlier call no longer exists
            // after this one.
            deleteOldShares(folder)
            val savePath = copyFileToFolder(folder, path)
            // An empty path from copyFileToFolder is the only failure signal, for example when the
            // source file is missing.
            if (savePath.isEmpty()) {
                listener.onError("$path 转储失败")
            } else {
                listener.onSuccess(savePath)
            }
        } else {
            listener.onError("$saveFolderPath 不存在")
        }

    }

    fun saveBitmap(saveFolderPath: String, bitmap: Bitmap, listener: ShareCallback) {
        val folder = File(saveFolderPath)
        if (folder.exists()) {
            deleteOldShares(folder)
            val savePath = compressBitmap(folder, bitmap)
            if (savePath.isEmpty()) {
                listener.onError("存储失败")
            } else {
                listener.onSuccess(savePath)
            }
        } else {
            listener.onError("$saveFolderPath 不存在")
        }
    }

    fun copyFiles(saveFolderPath: String, imgPathList: ArrayList<String>, listener: ShareCallback) {
        val folder = File(saveFolderPath)
        if (folder.exists()) {
            var failure = ""
            deleteOldShares(folder)
            // Slots start as empty strings and are reported only if every copy succeeds.
            val shareSavePathArray = Array(imgPathList.size, {""})
            var index = 0
            // The run block gives forEach a label, so return@run stops at the first failed copy.
            // With three paths and a missing second source, the first copy stays on disk and
            // onError reports "[index:1, path:…]".
            kotlin.run {
                imgPathList.forEach { path ->
                    copyFileToFolder(folder, path).let {
                        if (it.isNotEmpty()) {
                            shareSavePathArray[index] = it
                        } else {
                            failure = "[index:$index, path:$path]"
                            return@run
                        }
                    }
                    index++
                }
            }
            if (failure.isNotEmpty()) {
                listener.onError("转储失败:$failure")
            } else {
                // Paths are listed in the same order as imgPathList.
                listener.onSuccessList(shareSavePathArray.toList())
            }
        } else {
            listener.onError("$saveFolderPath 不存在")
        }
    }

    /**
     * delete shared pics.
     */
    private fun deleteOldShares(folder: File) {
        // Matches by prefix only, so any file in the folder named "share…" is removed, including
        // ones this class did not write.
        if (folder.exists() && folder.isFile.not()) {
            folder.listFiles()?.forEach {
                if (it != null && it.name.startsWith(FILE_PREFIX)) {
                    if (it.exists()) it.delete()
                }
            }
        }
    }

     /**
      * Quality 90 is passed for every format, and PNG is the default. A folder that is missing or
      * is a regular file gives an empty path.
      */
     fun compressBitmap(folder: File, bitmap: Bitmap, compressFormat: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG): String {
        var resultPath = ""
        if (folder.exists() && folder.isFile.not()) {
            val suffix = when(compressFormat) {
                Bitmap.CompressFormat.PNG -> ".png"
                Bitmap.CompressFormat.WEBP -> ".webp"
                else -> ".jpg"
            }
            // The name is the timestamp in milliseconds, for example share_<millis>.png.
            val shareFileName = "${FILE_PREFIX}_${System.currentTimeMillis()}${suffix}"
            val shareFile = File(folder, shareFileName)
            if (shareFile.exists()) {
                shareFile.delete()
            }
            shareFile.createNewFile()
            var os: OutputStream? = null
            // Exceptions from opening or compressing are only printed, and resultPath is assigned
            // after the block either way.
            try {
                os = FileOutputStream(shareFile)
                bitmap.compress(compressFormat, 90, os)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                os?.close()
            }
            resultPath = shareFile.absolutePath
        }
        return resultPath
    }

    fun copyFileToFolder(folder: File, path: String): String {
        var resultPath = ""
        if (folder.exists() && folder.isFile.not()) {
            if (!(File(path).exists())) {
                return resultPath
            }
            // The suffix is upper-cased, so photo.jpeg becomes share_<millis>.JPEG. Paths with no
            // recognised type get .JPG from getImageSuffix's default.
            val suffix = ImageSuffix.getImageSuffix(path)?.toUpperCase(Locale.getDefault()) ?: ""
            val shareFileName = "${FILE_PREFIX}_${System.currentTimeMillis()}${suffix}"
            var shareFile = File(folder, shareFileName)
            var n = 1
            // Copies made in the same millisecond would share a name, so _1, _2 and so on are
            // inserted before the suffix until a free name is found, for example
            // share_<millis>_1.PNG.
            while (shareFile.exists()) {
                shareFile = File(folder, "${shareFileName.removeSuffix(suffix)}_${n++}${suffix}")
            }
            FileUtils.copyFile(File(path), shareFile)
            resultPath = shareFile.absolutePath
        }
        return resultPath
    }

    /**
     * onSuccess follows copyFile and saveBitmap, onSuccessList follows copyFiles, and onError
     * carries a message when the folder is missing or a step returns an empty path.
     */
    interface ShareCallback {

        fun onSuccess(path: String)

        fun onSuccessList(pathList: List<String>)

        fun onError(errMsg: String?)

    }
}
