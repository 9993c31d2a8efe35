/*
 * Wraps an SVGA animation in a dialog. Given a non-empty path, it parses the file asynchronously
 * and plays the result, and show restarts playback if it is idle. Dismissal is posted to the main
 * thread, where the animation is stopped before the base dialog closes.
 */
package com.pririvia.camera.common.widget

import android.content.Context
import android.widget.TextView
import app.thread2.DelayedTasks
import com.pririvia.camera.base.widget.BaseDialog
import com.pririvia.camera.common.R
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import h.w.a.e

class LoadingDialog : BaseDialog {


    constructor(context: Context) : this(context, "")

    constructor(context: Context, path: String) : this(context, path, R.layout.common_loading_dialog)

    constructor(context: Context, path: String, layout: Int) : super(context, layout) {
        // Both flags are false so the drawable stays on the view when it detaches or stops, which
        // lets show restart the same animation later.
        mSvgaImg = rootView.findViewById<SVGAImageView>(R.id.svga).apply {
            setClearsAfterDetached(false)
            setClearsAfterStop(false)
        }
        // An empty path, as passed by the one-argument constructor, skips parsing and leaves the
        // image view without a drawable.
        if (path.isNotEmpty()) {
            decode(context, path, object : SVGAParser.c {
                override fun a(videoItem: SVGAVideoEntity) {
                    val dra = e(videoItem)
                    mSvgaImg.setImageDrawable(dra)
                    mSvgaImg.startAnimation()
                }

                override fun d() {
                }
            })
        }
    }

    lateinit var mSvgaImg: SVGAImageView

    private fun stopAndDismiss() {
        mSvgaImg.stopAnimation()
        super.dismiss()
    }

    override fun show() {
        if (mSvgaImg.isAnimating.not()) {
            mSvgaImg.startAnimation()
        }
        super.show()
    }

    fun decode(context: Context, path: String, listener: SVGAParser.c) {
        val parser = SVGAParser(context.applicationContext)
        parser.t(path, listener)
    }

    override fun dismiss() {
        // Posting lets dismiss be called from any thread, and stopAndDismiss calls super.dismiss
        // directly so it does not re-enter this override.
        DelayedTasks.postToMain {
            stopAndDismiss()
        }
    }

    fun getTextView(): TextView? {
        return rootView.findViewById(R.id.text)
    }

    val textView: TextView?
        @JvmName("textView") get() = getTextView()
}
