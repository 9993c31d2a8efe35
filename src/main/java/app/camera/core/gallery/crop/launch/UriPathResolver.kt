/*
 * Gives crop code a readable path for each picked image. Every fallback copy is a new timestamped
 * file in the cache folder.
 */
package app.camera.core.gallery.crop.launch

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.File

/**
 * Turns a picked image uri into a readable file path: a file uri gives its own path, a media uri
 * its DATA column; otherwise the content is copied into the cache folder.
 */
object UriPathResolver {

    fun toFilePath(context: Context, uri: Uri): String {
        if (uri.scheme == ContentResolver.SCHEME_FILE) {
            // A file uri without a path yields an empty string.
            return uri.path ?: ""
        }
        try {
            context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use {
                val column = it.getColumnIndex(MediaStore.Images.Media.DATA)
                if (column >= 0 && it.moveToFirst()) {
                    val path = it.getString(column)
                    // The column value is used only when it is non-empty and the file can be read;
                    // scoped storage can report a path the app cannot open, and that case falls
                    // through to the copy.
                    if (!path.isNullOrEmpty() && File(path).canRead()) return path
                }
            }
        } catch (e: Exception) {
            // Providers without a DATA column fall through to the copy below.
        }
        // At currentTimeMillis t the copy is named picked_t.jpg; the .jpg suffix is fixed whatever
        // the content type is.
        val target = File(context.cacheDir, "picked_${System.currentTimeMillis()}.jpg")
        context.contentResolver.openInputStream(uri)?.use { input ->
            target.outputStream().use { input.copyTo(it) }
        }
        return target.absolutePath
    }
}
