/*
 * getVideoPath gives a new target path and copyFile fills it. insertVideoToMediaStore then
 * registers a file as a new gallery video by copying its bytes into the media store entry.
 */
package app.device

import android.content.ContentValues
import android.content.Context
import android.os.Environment
import android.provider.MediaStore
import com.blankj.utilcode.util.FileUtils
import com.pririvia.camera.base.app.RuntimeContext
import java.io.File

/**
 * Saves rendered videos: a new file path in the app's movie folder, the copy, and the gallery
 * entry.
 */
object VideoUtils {

    /** A new file path in the app's movie folder, ending with suffix (e.g. ".mp4"). */
    fun getVideoPath(suffix: String): String {
        val context = RuntimeContext.getAppContext()
        // Falls back to a video folder in internal storage when no external files folder is
        // available.
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES) ?: File(context.filesDir, "video")
        dir.mkdirs()
        return File(dir, "VID_${System.currentTimeMillis()}$suffix").absolutePath
    }

    fun copyFile(srcPath: String, dstPath: String): Boolean = FileUtils.copy(srcPath, dstPath)

    /** Adds the video at path to the gallery, with duration in ms; false when that fails. */
    fun insertVideoToMediaStore(path: String, context: Context, duration: Double): Boolean {
        val file = File(path)
        if (!file.exists()) return false
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
            put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
            // DATE_ADDED is in seconds, hence the division of the millisecond clock.
            put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
            put(MediaStore.MediaColumns.SIZE, file.length())
            // The duration is truncated to whole milliseconds: 1234.9 becomes 1234.
            put(MediaStore.Video.VideoColumns.DURATION, duration.toLong())
        }
        return try {
            val resolver = context.contentResolver
            // A null insert result means no entry was created, and false is returned.
            val uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values) ?: return false
            // The bytes are copied into the new entry rather than pointing it at the file; if no
            // output stream opens, false is returned.
            resolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } } ?: return false
            true
        } catch (e: Exception) {
            // Any Exception during the insert or the copy is printed and turned into false.
            e.printStackTrace()
            false
        }
    }
}
