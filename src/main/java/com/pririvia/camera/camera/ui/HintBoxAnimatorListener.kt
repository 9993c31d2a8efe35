/*
 * Shows an SVGA hint view when an animation starts and, when it ends, plays a second SVGA clip in
 * that same view. The clip is decoded from assets. Outside Simplified Chinese, the image keyed CN
 * is swapped for an English bitmap before the drawable is built, and the view then starts playing
 * it.
 */
package com.pririvia.camera.camera.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.BitmapFactory
import android.view.View
import app.camera.util.LocaleHelper
import com.pririvia.camera.camera.R
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

internal class HintBoxAnimatorListener(
    private val view: SVGAImageView,
    private val activity: CameraActivity
) : AnimatorListenerAdapter() {

    override fun onAnimationStart(animator: Animator?) {
        super.onAnimationStart(animator)
        view.visibility = View.VISIBLE
    }

    override fun onAnimationEnd(animator: Animator?) {
        super.onAnimationEnd(animator)
        val parser = SVGAParser(view.context.applicationContext)
        parser.decodeFromAssets(
            "svga/hint_box_to_personal_cn.svga",
            object : SVGAParser.ParseCompletion {
                // A decode failure is ignored, so the view stays visible without the new clip.
                override fun onError() {}

                override fun onComplete(videoItem: SVGAVideoEntity) {
                    val drawable = if (!LocaleHelper.isSimplifiedChinese()) {
                        val options = SVGADynamicEntity()
                        val cover2dImage = BitmapFactory.decodeResource(
                            activity.resources,
                            R.mipmap.camera_hint_box_to_personal_en
                        )
                        // Only the image under the CN key is replaced. The Simplified Chinese path
                        // uses the clip as decoded.
                        options.setDynamicImage(cover2dImage, "CN")
                        SVGADrawable(videoItem, options)
                    } else {
                        SVGADrawable(videoItem)
                    }
                    view.setImageDrawable(drawable)
                    view.startAnimation()
                }
            }
        )
    }
}
