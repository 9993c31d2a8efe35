package com.pririvia.camera.camera.ui

import android.app.Dialog
import com.pririvia.camera.data.api.FilmDownloadZipListener
import com.pririvia.camera.data.api.bean.Film

/**
 * Closes the dialog on any terminal outcome: download failure, unzip success or unzip failure. A
 * successful download alone leaves it open for the unzip step.
 */
class DownloadDialogListener(private val dialog: Dialog?) :
    FilmDownloadZipListener {
    override fun onDownloadProgress(film: Film, progress: Int) {

    }

    override fun onDownloadSuccess(film: Film) {

    }

    override fun onDownloadFail(film: Film, exception: String?) {
        dialog?.dismiss()
    }

    override fun onUnZipSuccess(film: Film) {
        dialog?.dismiss()
    }

    override fun onUnZipFail(film: Film, exception: String?) {
        dialog?.dismiss()
    }
}
