/*
 * A centred dialog that starts exporting the user's data as soon as its layout is inflated and
 * shows progress on a bar. The export receives the current user token and a listener. Each
 * callback posts its UI work to one of the dialog's views, so that work runs on the main thread.
 * Success opens DownloadUserInfoActivity with the file path and closes the dialog. Failure shows a
 * toast and closes it.
 */
package com.pririvia.camera.setting.page

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import export.download.ExportListener
import export.download.ExportManager
import ui.toast.FimoToast
import app.camera.usecenter.UserCenterStore
import com.pririvia.camera.base.widget.BaseDialog
import com.pririvia.camera.common.R as CommonR
import com.pririvia.camera.setting.R

class ExportUserInfoDialog(context: Context) :
    BaseDialog(context, R.layout.setting_export_user_info_dialog) {

    /**
     * The user can close the dialog with back or an outside tap. Nothing here stops the export
     * when that happens; the callbacks below check isShowing instead.
     */
    init {
        window?.setWindowAnimations(CommonR.style.common_tips_dialog_window_anim)
        setGravity(Gravity.CENTER)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
    }

    override fun inflateLayout(layoutId: Int) {
        super.inflateLayout(layoutId)
        findViewById<ImageView>(R.id.closeIv).setOnClickListener { dismissOnClick(it) }
        // The export starts during inflation, so callbacks can arrive before show(). Progress or
        // failure reported at that point is dropped, because those callbacks check isShowing
        // before posting.
        startDownload()
    }

    private fun dismissOnClick(v: View) = dismiss()

    private fun startDownload() {
        // The token is read once, at the moment the export starts.
        ExportManager.exportExcel(UserCenterStore.getToken(), object : ExportListener {
            override fun onSuccess(path: String) {
                // Posted to a view like the others, so a result that comes before show() is done
                // waits for the dialog to show. Results that arrive after the dialog is closed are
                // dropped, so no page opens once the user has closed it.
                val closeIv = findViewById<ImageView>(R.id.closeIv) ?: return
                closeIv.post {
                    if (isShowing) {
                        DownloadUserInfoActivity.start(context, path)
                        dismiss()
                    }
                }
            }

            override fun onFailure(e: String?) {
                // This check runs before posting, so a failure reported while the dialog is not
                // showing neither shows a toast nor dismisses anything.
                if (!isShowing) return
                val closeIv = findViewById<ImageView>(R.id.closeIv) ?: return
                closeIv.post {
                    notifyDownloadFailed()
                }
            }

            // Each progress value goes straight to the bar, which clamps it to its own range.
            override fun onProgress(progress: Int) {
                if (!isShowing) return
                val downloadProgress = findViewById<ProgressBar>(R.id.downloadProgress) ?: return
                downloadProgress.post {
                    updateProgress(progress)
                }
            }

            // The toast is shown first and the dialog is closed afterwards. This runs inside the
            // posted block, on the main thread.
            private fun notifyDownloadFailed() {
                FimoToast.show(R.string.setting_user_info_download_failed)
                dismiss()
            }

            private fun updateProgress(progress: Int) {
                val downloadProgress = findViewById<ProgressBar>(R.id.downloadProgress)
                downloadProgress.progress = progress
            }

        })

    }
}
