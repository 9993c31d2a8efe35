/*
 * Every public call builds an ACTION_SEND or ACTION_SEND_MULTIPLE intent and passes it to
 * startChooser, which wraps it in the system chooser. Calls that share files first go through
 * toUri, which turns a file into a FileProvider content Uri or into null. A null, like empty
 * input, makes the call return quietly; no call reports failure to its caller.
 */
package com.pririvia.camera.sharelibrary.helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import share.util.ShareUtils
import java.io.File

/**
 * Shares through the system chooser (Intent.ACTION_SEND); files go out as content Uris of the
 * FileProvider whose authority ShareUtils holds.
 */
object SystemShareHelper {

    fun shareText(context: Context, title: String?, text: String?) {
        // Null or empty text ends the call before any chooser appears; a null title is still
        // allowed.
        if (text.isNullOrEmpty()) return
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, title)
            putExtra(Intent.EXTRA_TEXT, text)
        }
        startChooser(context, intent, title)
    }

    fun shareImage(context: Context, path: String?) {
        if (path.isNullOrEmpty()) return
        shareImageFile(context, File(path), null)
    }

    fun shareImageFile(context: Context, file: File, title: String?) {
        // A missing file, or one the provider cannot serve, gives null and ends the share without
        // a word.
        val uri = toUri(context, file) ?: return
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "image/*"
            putExtra(Intent.EXTRA_STREAM, uri)
            if (!title.isNullOrEmpty()) putExtra(Intent.EXTRA_TEXT, title)
            // Lets the chosen app read the content Uri. Without this flag, the receiving app would
            // be refused access to the file.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startChooser(context, intent, title)
    }

    fun shareImages(context: Context, paths: ArrayList<String>?) {
        // Paths whose file is missing or cannot be served are dropped, so three paths with one
        // file gone send two images. A null list counts as empty, and nothing is shown if no Uri
        // remains.
        val uris = ArrayList(paths.orEmpty().mapNotNull { toUri(context, File(it)) })
        if (uris.isEmpty()) return
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
            type = "image/*"
            putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startChooser(context, intent, null)
    }

    private fun toUri(context: Context, file: File): Uri? {
        if (!file.exists()) return null
        return try {
            FileProvider.getUriForFile(context, ShareUtils.fileProvider, file)
        } catch (e: IllegalArgumentException) {
            // The file lies outside the provider's paths, or no provider has this authority.
            null
        }
    }

    private fun startChooser(context: Context, intent: Intent, title: String?) {
        val chooser = Intent.createChooser(intent, title)
        // Starting an activity from a context that is not an Activity needs a new task, so calls
        // from the application context or a service still work.
        if (context !is Activity) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(chooser)
    }
}
