/*
 * Shows the outcome of a photo submission. setResult switches the image, title and note between
 * the success and failure look. Close and reload each notify the listener before dismissing.
 * clear() drops the listener, so later taps only dismiss.
 */
package com.pririvia.camera.album.ui.dialog

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.pririvia.camera.album.R
import com.pririvia.camera.base.widget.BaseDialog

class PhotoUploadResultDialog(context: Context, l: ResultListener) :
    BaseDialog(context, R.layout.album_dialog_photo_upload_result) {

    val img: View
    val title: TextView
    val note: TextView
    val btn: Button
    var listener: ResultListener? = null

    init {
        listener = l
        img = mRootView.findViewById(R.id.result_img)
        title = mRootView.findViewById(R.id.result_title)
        note = mRootView.findViewById(R.id.result_note)
        btn = mRootView.findViewById(R.id.sample_reload)
        val close = mRootView.findViewById<View>(R.id.close)
        close.setOnClickListener {
            listener?.close()
            dismiss()
        }
        btn.setOnClickListener {
            listener?.onReload()
            dismiss()
        }
    }

    /**
     * After this, close and reload still dismiss the dialog but reach no listener.
     */
    fun clear() {
        listener = null
    }

    fun setResult(isSuccess: Boolean, tips: String) {
        // On success the retry button is hidden and tips shown. On failure tips is unused and the
        // button's visibility is left as it was.
        if (isSuccess) {
            img.setBackgroundResource(R.mipmap.album_img_post_succeed)
            title.setText(R.string.album_submission_succeed)
            btn.visibility = View.GONE
            note.text = tips
            note.visibility = View.VISIBLE
        } else {
            img.setBackgroundResource(R.mipmap.album_img_post_fail)
            title.setText(R.string.album_submission_failed)
            note.visibility = View.GONE
        }
    }

    interface ResultListener {
        fun onReload()
        fun close()
    }
}
