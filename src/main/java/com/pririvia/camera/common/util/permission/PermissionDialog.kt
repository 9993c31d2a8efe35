/*
 * Shows a centered, non-cancelable dialog that explains a missing permission, with a button that
 * opens the app settings and a cancel text. The init block wires default handlers that open
 * settings or simply dismiss. addPositiveListener and addNegativeListener replace those handlers
 * with ones that first call the caller's listener and then do the same work. dismiss clears both
 * click listeners.
 */
package com.pririvia.camera.common.util.permission

import android.content.Context
import android.view.Gravity
import android.view.View
import com.pririvia.camera.base.widget.BaseDialog
import com.pririvia.camera.common.R
import com.pririvia.camera.common.widget.FimoButton
import com.pririvia.camera.common.widget.FimoTextView

class PermissionDialog(context: Context, titleStr: String, subTitleStr: String) :
    BaseDialog(context, R.layout.common_photo_permission_dialog) {
    init {
        setGravity(Gravity.CENTER)
        // Back presses and outside taps cannot close the dialog, so only its two buttons end it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        findViewById<FimoTextView?>(R.id.title)?.let {
            it.text = titleStr
        }
        findViewById<FimoTextView?>(R.id.tips)?.let {
            it.text = subTitleStr
        }
        findViewById<FimoButton?>(R.id.photo_go_to_set)?.setOnClickListener {
            onGoToSettingsClick(it)
        }
        findViewById<FimoTextView?>(R.id.photo_cancel)?.setOnClickListener {
            onCancelClick(it)
        }
    }
    private fun onGoToSettingsClick(v: View) {
        // This refers to the PermissionDelegate in the base package, a different class from the
        // activity of the same name.
        val strategy = com.pririvia.camera.base.permission.PermissionDelegate
        strategy.openAppSettings(context)
        dismiss()
    }
    private fun onCancelClick(v: View) {
        dismiss()
    }

    private fun onNegativeButtonClick(listener: View.OnClickListener?, v: View) {
        listener?.onClick(v)
        dismiss()
    }
    private fun onPositiveButtonClick(listener: View.OnClickListener?, v: View) {
        listener?.onClick(v)
        val strategy = com.pririvia.camera.base.permission.PermissionDelegate
        strategy.openAppSettings(v.context)
        dismiss()
    }
    /**
     * This replaces the cancel handler set in init, and the caller's listener runs before the
     * dialog is dismissed.
     */
    fun addNegativeListener(listener: View.OnClickListener?) {
        findViewById<FimoTextView?>(R.id.photo_cancel)?.setOnClickListener {
            onNegativeButtonClick(listener, it)
        }
    }
    fun addPositiveListener(listener: View.OnClickListener?) {
        findViewById<FimoButton?>(R.id.photo_go_to_set)?.setOnClickListener { it ->
            onPositiveButtonClick(listener, it)
        }
    }

    /**
     * Clearing the listeners after dismissal drops the references to the callers' listeners held
     * by the views.
     */
    override fun dismiss() {
        super.dismiss()
        findViewById<FimoButton?>(R.id.photo_go_to_set)?.setOnClickListener(null)
        findViewById<FimoTextView?>(R.id.photo_cancel)?.setOnClickListener(null)
    }
}
