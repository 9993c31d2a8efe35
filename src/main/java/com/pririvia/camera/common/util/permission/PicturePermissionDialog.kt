/*
 * Shows a non-cancelable permission prompt whose title and tips are chosen from the given
 * PermissionType. It has a button that opens the app's system settings and a cancel text. The
 * constructor installs default click handlers. addPositiveListener and addNegativeListener replace
 * these with handlers that first call the caller's listener and then do the same work. dismiss
 * removes both handlers, so after a dismiss the buttons do nothing until an add method sets a
 * handler again.
 */
package com.pririvia.camera.common.util.permission

import android.content.Context
import android.view.Gravity
import android.view.View
import com.pririvia.camera.base.permission.PermissionDelegate
import com.pririvia.camera.base.widget.BaseDialog
import com.pririvia.camera.common.R
import com.pririvia.camera.common.api.bean.PermissionType
import com.pririvia.camera.common.widget.FimoButton
import com.pririvia.camera.common.widget.FimoTextView

class PicturePermissionDialog(context: Context, permissionType: PermissionType? = null)
    : BaseDialog(context, R.layout.common_photo_permission_dialog) {

    init {
        setGravity(Gravity.CENTER)
        // Because back-press and outside-touch cancelling are both off, only the two buttons can
        // close the dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // A null type, or any value other than the four listed, falls to the camera texts. For
        // example, PUSH shows the notification texts and SHARE shows the photo texts.
        when (permissionType) {
            PermissionType.WRITE, PermissionType.SHARE, PermissionType.FEEDBACK -> {
                findViewById<FimoTextView>(R.id.title)?.setText(R.string.common_enable_photo)
                findViewById<FimoTextView>(R.id.tips)?.setText(R.string.common_enable_photo_tips)
            }
            PermissionType.PUSH -> {
                findViewById<FimoTextView>(R.id.title)?.setText(R.string.common_notification_permission)
                findViewById<FimoTextView>(R.id.tips)?.setText(R.string.common_notification_permission_content)
            }
            else -> {
                findViewById<FimoTextView>(R.id.title)?.setText(R.string.common_enable_camera)
                findViewById<FimoTextView>(R.id.tips)?.setText(R.string.common_enable_camera_tips)
            }
        }
        // These default handlers apply when no add method is called: the settings button opens
        // settings and then dismisses, and cancel only dismisses.
        findViewById<FimoButton>(R.id.photo_go_to_set)?.setOnClickListener { onGoToSettingsClick(it) }
        findViewById<FimoTextView>(R.id.photo_cancel)?.setOnClickListener { onCancelClick(it) }
    }

    override fun dismiss() {
        super.dismiss()
        // The handlers are cleared after super.dismiss, so the buttons stay inert until
        // addPositiveListener or addNegativeListener installs a handler again.
        findViewById<FimoButton>(R.id.photo_go_to_set)?.setOnClickListener(null)
        findViewById<FimoTextView>(R.id.photo_cancel)?.setOnClickListener(null)
    }

    /**
     * This replaces the default settings handler. A null listener still opens settings and
     * dismisses.
     */
    fun addPositiveListener(listener: View.OnClickListener?) {
        findViewById<FimoButton>(R.id.photo_go_to_set)?.setOnClickListener { onPositiveClick(listener, it) }
    }

    fun addNegativeListener(listener: View.OnClickListener?) {
        findViewById<FimoTextView>(R.id.photo_cancel)?.setOnClickListener { onNegativeClick(listener, it) }
    }

    private fun onGoToSettingsClick(view: View?) {
        PermissionDelegate.openAppSettings(context)
        dismiss()
    }

    private fun onCancelClick(view: View?) {
        dismiss()
    }

    /**
     * The caller's listener runs before settings open and before dismiss, so it sees the dialog
     * still showing.
     */
    private fun onPositiveClick(listener: View.OnClickListener?, view: View) {
        listener?.onClick(view)
        PermissionDelegate.openAppSettings(view.context)
        dismiss()
    }

    /**
     * A null listener just dismisses. A non-null listener runs first.
     */
    private fun onNegativeClick(listener: View.OnClickListener?, view: View) {
        listener?.onClick(view)
        dismiss()
    }

}
