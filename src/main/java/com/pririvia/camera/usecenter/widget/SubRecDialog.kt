/*
 * Shows a centered, cancelable dialog recommending a subscription or a one-off purchase. Callers
 * attach callbacks for the two buttons after construction. Each companion handler runs its
 * callback and then dismisses, and a tap on the root layout dismisses without any callback.
 */
package com.pririvia.camera.usecenter.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.pririvia.camera.base.widget.BaseDialog
import com.pririvia.camera.usecenter.R

/**
 * 推荐订阅或购买的Dialog
 */
class SubRecDialog(context: Context) :
    BaseDialog(context,R.layout.usercenter_sub_rec_dialog) {
    init {
        window?.setWindowAnimations(com.pririvia.camera.common.R.style.common_tips_dialog_window_anim)
        setGravity(Gravity.CENTER)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        // Tapping the root layout closes the dialog, the same as a tap outside it.
        findViewById<ConstraintLayout>(R.id.rootCL).setOnClickListener {
            onCloseClick(this,it)
        }
    }

    /**
     * 设置订阅按钮点击回调
     */
    fun setSubRecClickListener(click: () -> Unit) {
        // The safe call leaves the button without a handler if the layout has no subTv. Calling
        // this again replaces the previous listener.
        findViewById<TextView>(R.id.subTv)?.setOnClickListener {
            onSubRecClick(click,this,it)
        }
    }

    /**
     * 设置购买按钮点击回调
     */
    fun setPayClickListener(click: () -> Unit) {
        // Same rule as the subscribe button, applied to payTv.
        findViewById<TextView>(R.id.payTv)?.setOnClickListener {
            onPayClick(click,this,it)
        }
    }

    companion object {
        @JvmStatic
        fun onCloseClick(dialog: SubRecDialog, view: View) {
            dialog.dismiss()
        }

        @JvmStatic
        @JvmName("onSubRecClick")
        fun onSubRecClick(
            click: () -> Unit,
            dialog: SubRecDialog,
            view: View,
        ) {
            // The callback runs before dismissal, and every path through the handlers closes the
            // dialog.
            click.invoke()
            dialog.dismiss()
        }

        @JvmStatic
        @JvmName("onPayClick")
        fun onPayClick(
            click: () -> Unit,
            dialog: SubRecDialog,
            view: View,
        ) {
            click.invoke()
            dialog.dismiss()
        }
    }
}
