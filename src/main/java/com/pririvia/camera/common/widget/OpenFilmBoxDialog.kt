/*
 * Plays a one-shot SVGA unboxing animation in a dialog that is shown only once the animation is
 * ready. The constructor parses the path taken from UnpackSVGA. For the COMMON variant, the parsed
 * item goes through showFilmCover, which loads the cover through Glide when it is a URL or from a
 * file otherwise, and passes the bitmap into the drawable. Other variants play the parsed item
 * directly. Playback callbacks are forwarded to the optional CallBack, and dismiss releases the
 * view references.
 */
package com.pririvia.camera.common.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.pririvia.camera.base.widget.BaseDialog
import com.pririvia.camera.common.R
import com.pririvia.camera.common.api.bean.UnpackSVGA
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import h.w.a.c
import h.w.a.e
import h.w.a.f_2

/*
 * 盲盒动画
 */
class OpenFilmBoxDialog(
    context: Context,
    filmName: String,
    filmUnpackSVGA: UnpackSVGA,
    filmCover2d: String,
    private val mCallback: CallBack? = null
) : BaseDialog(
    context,
    R.layout.common_open_film_box_dialog
) {

    private var unlocked: TextView? = null
    private var name: TextView? = null
    private var mSVGAImageView: SVGAImageView? = null

    /**
     * Clearing the callback and the references first means later playback callbacks and the
     * frame-driven fades find nulls and do nothing.
     */
    override fun dismiss() {
        name = null
        unlocked = null
        mSVGAImageView?.apply {
            stopAnimation()
            setCallback(null)
        }
        mSVGAImageView = null
        super.dismiss()
    }

    init {
        unlocked = rootView.findViewById(R.id.unlocked)
        name = rootView.findViewById(R.id.name)
        name?.text = filmName
        setBackgroundAlpha(0.9f)
        // Guards the fade so it runs once, on the first reported frame at or past 120, even though
        // the callback keeps firing for later frames.
        var fadeStarted = false
        mSVGAImageView = rootView.findViewById<SVGAImageView>(R.id.svga)?.apply {
            loops = 1
            clearsAfterStop = false
            callback = object : c {
                override fun a() {
                    mCallback?.onStart()
                }

                override fun b() {
                    // Dismiss runs before onFinish, so the caller's finish handler sees the views
                    // already released.
                    dismiss()
                    mCallback?.onFinish()
                }

                override fun c(frame: Int, percentsga: Double) {
                    if (frame >= 120 && !fadeStarted) {
                        fadeStarted = true
                        // Because of the elvis returns, a missing name view skips both fades.
                        ObjectAnimator.ofFloat(name ?: return, "alpha", 0f, 1f).setDuration(100L).start()
                        ObjectAnimator.ofFloat(unlocked ?: return, "alpha", 0f, 1f).setDuration(100L).start()
                    }
                }

                override fun onPause() {
                    mCallback?.onPause()
                }
            }
        }
        val parser = SVGAParser(context.applicationContext)
        // Only COMMON gets a non-empty key, and FilmParseListener uses that alone to choose the
        // cover path over plain playback.
        val key = if (filmUnpackSVGA == UnpackSVGA.COMMON) "TKizPX" else ""
        parser.t(filmUnpackSVGA.path, FilmParseListener(key, this, filmCover2d))
    }

    private fun showFilm(videoItem: SVGAVideoEntity, result: String) {
        val bitMap = f_2()
        // v is called only when a bitmap was actually decoded; an empty result or an undecodable
        // file plays the animation without it.
        if (result.isNotEmpty()) {
            BitmapFactory.decodeFile(result)?.also {
                bitMap.v(it, "TKizPX")
            }
        }
        val drawable = e(videoItem, bitMap)
        mSVGAImageView?.setImageDrawable(drawable)
        mSVGAImageView?.startAnimation()
        show()
    }

    private fun showFilmCover(videoItem: SVGAVideoEntity, result: String) {
        // Only strings starting with http go to Glide; anything else, including an empty string,
        // is treated as a file path by showFilm.
        if (result.isNotEmpty() && result.startsWith("http")) {
            Glide.with(context)
                .asBitmap()
                .load(result).into(CoverTarget(videoItem, this, result))
        } else {
            showFilm(videoItem, result)
        }
    }

    class CoverTarget(
        private val videoItem: SVGAVideoEntity,
        private val dialog: OpenFilmBoxDialog,
        private val result: String
    ) : SimpleTarget<Bitmap>() {
        override fun onResourceReady(
            resource: Bitmap,
            transition: Transition<in Bitmap>?
        ) {
            val bitMap = f_2()
            bitMap.v(resource, "TKizPX")
            val drawable = e(videoItem, bitMap)
            dialog.mSVGAImageView?.setImageDrawable(drawable)
            dialog.mSVGAImageView?.startAnimation()
            dialog.show()
        }

        /**
         * On a failed download, the same URL string is handed to showFilm, which tries to decode
         * it as a file path.
         */
        override fun onLoadFailed(errorDrawable: Drawable?) {
            super.onLoadFailed(errorDrawable)
            dialog.showFilm(videoItem, result)
        }
    }

    /**
     * The show calls are reached only after a video item arrives through a. The empty d override
     * adds no other path to show.
     */
    class FilmParseListener(
        private val key: String,
        private val dialog: OpenFilmBoxDialog,
        private val result: String
    ) : SVGAParser.c {
        override fun a(videoItem: SVGAVideoEntity) {
            if (key != "") {
                dialog.showFilmCover(videoItem, result)
            } else {
                dialog.mSVGAImageView?.setVideoItem(videoItem)
                dialog.mSVGAImageView?.startAnimation()
                dialog.show()
            }
        }

        override fun d() {
        }
    }

    interface CallBack {
        fun onStart()
        fun onFinish()
        fun onPause()
    }
}
