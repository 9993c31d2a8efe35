/*
 * Builds the pre-subscription prompt for a numeric type. Types 1, 11 and 12 each set their own
 * title, play their own asset animation and log a stats event tagged with userType; any other type
 * leaves the layout text as it is and plays nothing. Only types 11 and 12 can show the left
 * button, and only when TryOriginalState.needShowTryOriginal(type) agrees. Every close path goes
 * through dismiss, which runs and clears the optional cancel callback before any button callback
 * runs.
 */
package com.pririvia.camera.common.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.pririvia.camera.base.widget.BaseDialog
import com.pririvia.camera.common.R
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import app.camera.filter.model.TryOriginalState
import app.stats.StatisticsDispatcher
import app.svga.drawable.SvgaDrawable

class SubscriptionPreDialog(
    context: Context,
    type: Int,
    userType: String = "bp",
    leftClick: (() -> Unit)?,
    becomePro: () -> Unit,
    var cancel: (() -> Unit)?
) : BaseDialog(context, R.layout.common_subscription_pre_dialog) {

    init {
        setGravity(Gravity.CENTER)
        setCancelable(true)
        setCanceledOnTouchOutside(true)

        // needTryOriginal is true only for types 11 and 12, the types that may offer the
        // left-button path.
        val needTryOriginal: Boolean = when (type) {
            1 -> {
                findViewById<FimoTextView>(R.id.title).text = this.context.getString(R.string.common_unlock_all_films)
                findViewById<TextView>(R.id.tv_content).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_content).text = this.context.getString(R.string.common_become_pro_unlock_films)
                playSvga("svga/subscription_move.svga")
                findViewById<FimoButton>(R.id.btn_left).visibility = View.GONE
                StatisticsDispatcher.getInstance().logEventWithParams(
                    "80003", "1001",
                    mapOf("key1" to userType)
                )
                false
            }

            11 -> {
                findViewById<FimoTextView>(R.id.title).text = this.context.getString(R.string.common_unlock_review)
                findViewById<TextView>(R.id.tv_content).visibility = View.GONE
                playSvga("svga/subscription_preview.svga")
                StatisticsDispatcher.getInstance().logEventWithParams(
                    "80005", "1001",
                    mapOf("key1" to userType)
                )
                true
            }

            12 -> {
                findViewById<FimoTextView>(R.id.title).text = this.context.getString(R.string.common_unlock_importing_video)
                findViewById<TextView>(R.id.tv_content).visibility = View.GONE
                playSvga("svga/subscription_video.svga")
                StatisticsDispatcher.getInstance().logEventWithParams(
                    "80006", "1001",
                    mapOf("key1" to userType)
                )
                true
            }

            else -> false
        }

        bindClicks(type, leftClick, becomePro)

        // Example: for type 11 with needShowTryOriginal(11) true, the left button is shown. Type 1
        // always gets GONE, whatever the state says, because needTryOriginal is false.
        val shouldShowLeftButton = needTryOriginal && TryOriginalState.needShowTryOriginal(type)
        findViewById<FimoButton>(R.id.btn_left).visibility =
            if (shouldShowLeftButton) View.VISIBLE else View.GONE
    }

    private fun bindClicks(type: Int, leftClick: (() -> Unit)?, becomePro: () -> Unit) {
        // The type is marked as shown before the dialog closes and before leftClick runs.
        findViewById<FimoButton>(R.id.btn_left)?.setOnClickListener {
            TryOriginalState.markTryOriginalShown(type)
            // This call resolves to the inherited Dialog.cancel, not to the cancel property.
            cancel()
            leftClick?.invoke()
            cancel?.invoke()
        }
        findViewById<FimoButton>(R.id.btn_right)?.setOnClickListener {
            // Trace for a tap here: Dialog.cancel leads to dismiss, which runs the cancel
            // callback. Then becomePro runs, and the cancel?.invoke() after it finds null. The
            // caller therefore sees cancel first and becomePro second.
            cancel()
            becomePro()
            cancel?.invoke()
        }
        // The backdrop, outside touches and the back key all end in dismiss, so the cancel
        // callback runs on each of these close paths too.
        findViewById<View>(R.id.viewBg)?.setOnClickListener {
            cancel()
            cancel?.invoke()
        }
        // Swallow clicks on the content so they don't reach the background
        findViewById<LinearLayout>(R.id.bg)?.setOnClickListener {  }
    }

    /**
     * Decodes the asset animation in the background and, once it is ready, loops it without end in
     * mSvgaImage. Decode errors are ignored and leave the image empty.
     */
    private fun playSvga(path: String) {
        SVGAParser(context).decodeFromAssets(
            path,
            object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    findViewById<SVGAImageView>(R.id.mSvgaImage).setImageDrawable(SvgaDrawable(videoItem))
                    findViewById<SVGAImageView>(R.id.mSvgaImage).loops = 0
                    findViewById<SVGAImageView>(R.id.mSvgaImage).startAnimation()
                }

                override fun onError() {
                }

            }
        )
    }

    /**
     * Manually release the click listener
     */
    override fun dismiss() {
        // Every close path calls dismiss, including Dialog.cancel. The cancel callback therefore
        // runs here once and is cleared, so the click listeners that invoke it afterwards find nothing.
        val callback = cancel
        // The field is cleared before the callback runs, so a dismiss triggered from inside the
        // callback finds null and doesn't run it a second time.
        cancel = null
        callback?.invoke()
        // The caller's callback runs while the window is still showing; the window is removed only
        // after it returns.
        super.dismiss()
        // These nulls stop later taps from reaching leftClick or becomePro after the window is
        // gone.
        findViewById<FimoButton>(R.id.btn_left)?.setOnClickListener(null)
        findViewById<FimoButton>(R.id.btn_right)?.setOnClickListener(null)
    }
}
