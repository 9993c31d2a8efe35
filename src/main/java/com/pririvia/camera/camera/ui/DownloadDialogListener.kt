/*
 * Closes the given dialog when the download fails, or when unzipping succeeds or fails. Download
 * success and progress leave it open. With a null dialog, every callback does nothing.
 */
package com.pririvia.camera.camera.ui

import android.app.Dialog
import com.pririvia.camera.data.api.FilmDownloadZipListener
import com.pririvia.camera.data.api.bean.Film

class DownloadDialogListener(private val dialog: Dialog?) :
    FilmDownloadZipListener {

    override fun onDownloadSuccess(film: Film) {

    }

    override fun onDownloadProgress(film: Film, progress: Int) {

    }

    override fun onDownloadFail(film: Film, message: String?) {
        dialog?.dismiss()
    }

    override fun onUnZipSuccess(film: Film) {
        dialog?.dismiss()
    }

    override fun onUnZipFail(film: Film, message: String?) {
        dialog?.dismiss()
    }
}
