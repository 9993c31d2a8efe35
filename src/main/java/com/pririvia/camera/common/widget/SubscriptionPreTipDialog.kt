/*
 * Shows a centered, cancelable text-only prompt built from its own layout. Only type 5 fills in
 * the title and content and logs a stats event tagged with userType; any other type leaves the
 * layout text untouched and hides the left button. For type 5, the left button appears only when
 * TryOriginalState.needShowTryOriginal(5) is true. Each button closes the dialog before running
 * its callback, and the left button first marks the type as shown.
 */
package com.pririvia.camera.common.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pririvia.camera.base.widget.BaseDialog
import com.pririvia.camera.common.R
import app.camera.filter.model.TryOriginalState
import app.stats.StatisticsDispatcher

class SubscriptionPreTipDialog(
    context: Context,
    type: Int,
    userType: String = "bp",
    leftClick: (() -> Unit)?,
    becomePro: () -> Unit
) : BaseDialog(context, R.layout.common_subscription_pre_tip_dialog) {

    init {
        setGravity(Gravity.CENTER)
        setCancelable(true)
        setCanceledOnTouchOutside(true)

        // Only type 5 can use the left-button path.
        val needTryOriginal: Boolean = when (type) {
            5 -> {
                findViewById<FimoTextView>(R.id.title).text = this.context.getString(R.string.common_unlock)
                findViewById<TextView>(R.id.tv_content).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_content).text =
                    this.context.getString(R.string.common_become_pro_user_unlock_func)
                StatisticsDispatcher.getInstance().logEventWithParams(
                    "80004", "1001",
                    mapOf("key1" to userType)
                )
                true
            }

            else -> false
        }

        bindClicks(type, leftClick, becomePro)

        // Example: type 5 with needShowTryOriginal(5) false gives GONE, and any type other than 5
        // also gives GONE.
        val shouldShowLeftButton = needTryOriginal && TryOriginalState.needShowTryOriginal(type)
        findViewById<FimoButton>(R.id.btn_left).visibility =
            if (shouldShowLeftButton) View.VISIBLE else View.GONE
    }

    private fun bindClicks(type: Int, leftClick: (() -> Unit)?, becomePro: () -> Unit) {
        findViewById<FimoButton>(R.id.btn_left)?.setOnClickListener {
            // The mark happens before closing, so it is recorded even if leftClick then throws.
            TryOriginalState.markTryOriginalShown(type)
            dismiss()
            leftClick?.invoke()
        }
        findViewById<FimoButton>(R.id.btn_right)?.setOnClickListener {
            dismiss()
            becomePro()
        }
        findViewById<View>(R.id.viewBg)?.setOnClickListener {
            dismiss()
        }
        // Swallow clicks on the content so they don't reach the background
        findViewById<ImageView>(R.id.bg)?.setOnClickListener { }
    }

    /**
     * Manually release the click listener
     */
    override fun dismiss() {
        // After the window closes, the button listeners are cleared, so a later tap does nothing;
        // a click that is already running still reaches its callback.
        super.dismiss()
        findViewById<FimoButton>(R.id.btn_left)?.setOnClickListener(null)
        findViewById<FimoButton>(R.id.btn_right)?.setOnClickListener(null)
    }

}
