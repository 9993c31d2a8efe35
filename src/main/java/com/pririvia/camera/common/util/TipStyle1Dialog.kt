/*
 * Single-button tip dialog: construction inflates the layout through BaseDialog, centres it, makes
 * it non-cancellable and fills in the title, the message and, optionally, the button text; callers
 * then attach the button action with addBtnListener.
 */
package com.pririvia.camera.common.util

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import com.pririvia.camera.base.widget.BaseDialog
import com.pririvia.camera.common.R
import com.pririvia.camera.common.widget.FimoTextView

/**
 * 单按钮提示框
 */
class TipStyle1Dialog(context: Context, title: String, tipsResId: String, btnText: String? = null) : BaseDialog(context, R.layout.common_tips_style1_dialog) {

    init {
        window?.setWindowAnimations(R.style.common_tips_dialog_window_anim)
        setGravity(Gravity.CENTER)
        // With both cancel paths off, neither back press nor an outside tap closes it, so only
        // code can dismiss it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        findViewById<FimoTextView?>(R.id.tv_title)?.text = title
        findViewById<FimoTextView?>(R.id.tv_tips)?.text = tipsResId
        // When btnText is null, the button keeps the text from the layout.
        btnText?.let {
            findViewById<FimoTextView>(R.id.btn_confirm).text = btnText
        }
    }
    
    /**
     * The listener does not dismiss the dialog itself; the callback receives the dialog so it can
     * close it.
     */
    fun addBtnListener(click: (Dialog) -> Unit) {
        findViewById<FimoTextView?>(R.id.btn_confirm)?.setOnClickListener {
            click(this)
        }
    }
}
