/*
 * A promotional dialog whose action button opens LoginDialog, and which closes itself only once
 * that login reports success.
 */
package com.pririvia.camera.usecenter.widget

import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.pririvia.camera.base.widget.BaseDialog
import com.pririvia.camera.common.widget.FimoButton
import com.pririvia.camera.usecenter.R
import com.pririvia.camera.usecenter.api.listener.OnLoginCallback

class NewLoginDialog : BaseDialog {

    constructor(activity: FragmentActivity) : super(activity, R.layout.usercenter_new_login_dialog) {
        setCanceledOnTouchOutside(true)
        setCancelable(true)

        findViewById<View>(R.id.back).setOnClickListener(this::onBackClicked)
        findViewById<ImageView>(R.id.ivBg).setOnClickListener(this::onBackgroundClicked)
        findViewById<FimoButton>(R.id.btn_get).setOnClickListener { onGetClicked(activity, it) }
    }

    private fun onBackClicked(view: View) {
        dismiss()
    }

    /**
     * A failed or cancelled login leaves this dialog open, because cancel() and a false result
     * both do nothing.
     */
    private fun onGetClicked(activity: FragmentActivity, view: View) {
        LoginDialog(activity, object : OnLoginCallback {
            override fun loginState(result: Boolean) {
                if (result) {
                    this@NewLoginDialog.dismiss()
                }
            }

            override fun cancel() {}
        }).show()
    }

    /**
     * The empty listener makes the background image clickable, so taps on it are consumed without
     * any action.
     */
    private fun onBackgroundClicked(view: View) {}
}
