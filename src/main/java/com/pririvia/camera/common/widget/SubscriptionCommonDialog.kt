/*
 * Shows a centered, cancelable two-button dialog whose title, button labels and looping asset
 * animation all come from the caller, with the content text hidden. The constructor fills in the
 * views, starts decoding the animation in the background and binds the clicks. Each button closes
 * the dialog and then runs its own callback, and tapping the backdrop only closes it.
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
import app.svga.drawable.SvgaDrawable

class SubscriptionCommonDialog(
    context: Context,
    svgaPath: String,
    titleText: String,
    leftText: String,
    rightText: String,
    leftClick: () -> Unit,
    rightClick: () -> Unit
) : BaseDialog(context, R.layout.common_subscription_pre_dialog) {

    init {
        setGravity(Gravity.CENTER)
        setCancelable(true)
        setCanceledOnTouchOutside(true)

        findViewById<FimoTextView>(R.id.title).text = titleText
        findViewById<TextView>(R.id.tv_content).visibility = View.GONE

        // The path is read from the app's assets. When decoding finishes, the drawable is attached
        // and played; a decode error leaves the image view empty and tells the caller nothing.
        SVGAParser(context).decodeFromAssets(
            svgaPath,
            object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    findViewById<SVGAImageView>(R.id.mSvgaImage).setImageDrawable(SvgaDrawable(videoItem))
                    // A loop count of 0 makes the SVGA player repeat the animation without end.
                    findViewById<SVGAImageView>(R.id.mSvgaImage).loops = 0
                    findViewById<SVGAImageView>(R.id.mSvgaImage).startAnimation()
                }

                override fun onError() {
                }

            }
        )
        findViewById<FimoButton>(R.id.btn_left).text = leftText
        findViewById<FimoButton>(R.id.btn_right).text = rightText

        bindClicks(leftClick, rightClick)
    }

    private fun bindClicks(leftClick: () -> Unit, rightClick: () -> Unit) {
        // dismiss clears this very listener, but the lambda that is already running keeps going,
        // so leftClick still fires once.
        findViewById<FimoButton>(R.id.btn_left)?.setOnClickListener {
            dismiss()
            leftClick()
        }
        findViewById<FimoButton>(R.id.btn_right)?.setOnClickListener {
            dismiss()
            rightClick()
        }
        findViewById<View>(R.id.viewBg)?.setOnClickListener {
            dismiss()
        }
        // Swallow clicks on the content so they don't reach the background
        findViewById<LinearLayout>(R.id.bg)?.setOnClickListener {  }
    }

    /**
     * Manually release the click listener
     */
    override fun dismiss() {
        // The window closes first. Then the button listeners are set to null, so a later tap can't
        // reach the callbacks and the views stop holding the captured lambdas.
        super.dismiss()
        findViewById<FimoButton>(R.id.btn_left)?.setOnClickListener(null)
        findViewById<FimoButton>(R.id.btn_right)?.setOnClickListener(null)
    }
}
