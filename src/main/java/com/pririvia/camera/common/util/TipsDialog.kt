/*
 * Two-button tip dialog built like the single-button one, plus a secondary constructor that
 * resolves the title and message from string resources, which default to generic error texts. The
 * positive and negative listeners run the caller's action and then dismiss. dismiss clears
 * listeners on two more view ids and defers the real close by 400 ms through a post on the cancel
 * button, then skips it if the context is no longer valid.
 */
package com.pririvia.camera.common.util

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import androidx.annotation.StringRes
import com.pririvia.camera.base.widget.BaseDialog
import com.pririvia.camera.common.R
import com.pririvia.camera.common.widget.FimoButton
import com.pririvia.camera.common.widget.FimoTextView

class TipsDialog(context: Context, title: String, tipsResId: String, positiveBtnText: String? = null, negativeBtnText: String? = null) : BaseDialog(context, R.layout.common_tips_dialog) {
    /**
     * Both ids are resolved to strings before delegating, so this path never passes custom button
     * texts and the layout's defaults stay.
     */
    @SuppressLint("SetTextI18n")
    constructor(context: Context,
            @StringRes titleResId: Int = R.string.common_error_tips_title,
            @StringRes tipsResId: Int = R.string.common_error_tips_in_unknown) : this(context, "${context.resources.getString(titleResId)}", "${context.resources.getString(tipsResId)}")
    init {
        window?.setWindowAnimations(R.style.common_tips_dialog_window_anim)
        setGravity(Gravity.CENTER)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        findViewById<FimoTextView?>(R.id.tv_title)?.text = title
        findViewById<FimoTextView?>(R.id.tv_tips)?.text = tipsResId
        positiveBtnText?.let {
            findViewById<FimoTextView>(R.id.btn_confirm).text = positiveBtnText
        }
        negativeBtnText?.let {
            findViewById<FimoTextView>(R.id.btn_cancel).text = negativeBtnText
        }
    }

    override fun dismiss() {
        findViewById<FimoButton>(R.id.photo_go_to_set)?.setOnClickListener(null)
        findViewById<FimoTextView>(R.id.photo_cancel)?.setOnClickListener(null)
        // The close is posted on btn_cancel and runs 400 ms later, not immediately.
        findViewById<FimoTextView?>(R.id.btn_cancel)?.postDelayed({ dismissIfValid() }, 400)
    }

    private fun dismissIfValid() {
        // The check runs at post time because the owner may have gone away during the delay; any
        // exception from the base dismiss is printed rather than thrown out of the posted
        // runnable.
        if (!isInvalidContext()) {
            try {
                super.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun addNegativeListener(click: (() -> Unit)) {
        findViewById<FimoTextView?>(R.id.btn_cancel)?.setOnClickListener {
            (click)()
            // dismiss comes after click, so the action still sees the dialog showing.
            dismiss()
        }
    }

    fun addPositiveListener(click: (() -> Unit)) {
        findViewById<FimoTextView?>(R.id.btn_confirm)?.setOnClickListener {
            (click)()
            dismiss()
        }
    }
}
