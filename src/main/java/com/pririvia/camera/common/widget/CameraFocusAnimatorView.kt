/*
 * Plays a short pulse-and-fade effect on its image. The icon shrinks to 90% and grows back,
 * optionally holds for waitDuration milliseconds, then fades to transparent. The AnimatorSet is
 * built lazily on the first startFocusAnimation call and reused until waitDuration changes or
 * reset runs; either one drops it, so the next start rebuilds it. A listener on the set makes the
 * view VISIBLE when it starts and GONE when it ends or is cancelled.
 */
package com.pririvia.camera.common.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.pririvia.camera.common.R
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 *    desc   : 对焦动画类
 */
class CameraFocusAnimatorView : ImageView {

    /**
     * startFocusAnimation builds this lazily. Null means the next start must rebuild it.
     */
    private var animatorSet: AnimatorSet? = null

    /**
     * Milliseconds the icon stays opaque between the scale-back and the fade. A value of 0 skips
     * the hold step entirely.
     */
    var waitDuration: Long = 0
        set(value) {
            field = value
            // The set has to be dropped because the hold step's duration is fixed when the set is
            // built.
            animatorSet = null
        }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        init(context, attributeSet)
    }

    private fun init(context: Context, attributeSet: AttributeSet?) {

        // Assigning waitDuration here also clears the set, so the view starts with no built
        // animation.
        setFocusResId(R.drawable.common_camera_focus)
        waitDuration = 0
    }

    /**
     *  取消动画
     */
    fun cancel() {
        // Only a running set is cancelled. Cancelling fires the end listener, which hides the
        // view.
        if (animatorSet != null && animatorSet!!.isRunning) {
            animatorSet!!.cancel()
        }
    }

    /**
     * 还原默认参数
     */
    fun reset() {
        // Returns to no hold and forces the next start to rebuild the set.
        waitDuration = 0
        animatorSet = null
    }

    /**
     * 更改图标
     * @param resId Int
     */
    fun setFocusResId(@DrawableRes resId: Int) {
        setImageResource(resId)

        // inJustDecodeBounds reads only the bitmap size without allocating pixels. A resource
        // BitmapFactory cannot decode leaves outWidth and outHeight negative.
        val options: BitmapFactory.Options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeResource(resources, resId, options)
        // A failed decode falls back to 30dp per side, converted to pixels. A decodable 60x40 px
        // bitmap gives 60x40.
        val width = if (options.outWidth < 0) AutoSizeUtils.dp2px(context, 30f) else options.outWidth
        val height = if (options.outHeight < 0) AutoSizeUtils.dp2px(context, 30f) else options.outHeight
        setMeasuredDimension(width, height)
    }

    /**
     * 设置对焦动画
     */
    fun startFocusAnimation() {
        // Timing example with waitDuration 0: scale down 0–100 ms, scale up 100–200 ms, fade
        // 200–250 ms. With 500, the hold runs 200–700 ms and the fade 700–750 ms.
        if (animatorSet == null) {
            animatorSet = AnimatorSet()
            val showAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 0f).apply {
                duration = 50
            }
            val scaleXHideAnimator = ObjectAnimator.ofFloat(this, View.SCALE_X, 1f, 0.9f).apply {
                duration = 100
            }
            val scaleYHideAnimator = ObjectAnimator.ofFloat(this, View.SCALE_Y, 1f, 0.9f).apply {
                duration = 100
            }
            val scaleXShowAnimator = ObjectAnimator.ofFloat(this, View.SCALE_X, 0.9f, 1f).apply {
                duration = 100
            }
            val scaleYShowAnimator = ObjectAnimator.ofFloat(this, View.SCALE_Y, 0.9f, 1f).apply {
                duration = 100
            }

            // X and Y play together. Later steps are ordered after scaleXShowAnimator, which ends
            // with scaleYShowAnimator because both last 100 ms.
            animatorSet!!.play(scaleXHideAnimator).with(scaleYHideAnimator).before(scaleXShowAnimator)
            animatorSet!!.play(scaleXShowAnimator).with(scaleYShowAnimator)
            if (waitDuration == 0L) {
                animatorSet!!.play(showAnimator).after(scaleXShowAnimator)
            } else {
                // Animating alpha from 1 to 1 changes nothing visible; it only fills the hold time
                // in the sequence.
                val upAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 1f).apply {
                    duration = waitDuration
                }
                animatorSet!!.play(upAnimator).after(scaleXShowAnimator)
                animatorSet!!.play(showAnimator).after(upAnimator)
            }

            // AnimatorSet delivers onAnimationEnd after a cancel too, so the view is hidden on
            // both completion and cancel.
            animatorSet!!.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animator: Animator?) {
                    if (visibility == VISIBLE) {
                        visibility = GONE
                    }
                }

                override fun onAnimationStart(animator: Animator?) {
                    if (visibility != VISIBLE) {
                        visibility = VISIBLE
                    }
                }
            })

        }
        // Cancelling first makes a set that is still running restart from the beginning instead of
        // continuing from midway.
        animatorSet!!.cancel()
        animatorSet!!.start()
    }

}
