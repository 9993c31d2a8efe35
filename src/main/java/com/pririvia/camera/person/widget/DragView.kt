/*
 * An image view that is sized and placed through margin layout params, pops up with a scale bounce
 * and fades out on dismiss. setParam stores the size, writes it into MarginLayoutParams and loads
 * bounce keyframes 1 → 1.25 → 1.2 for both axes. setTouchCenter then positions the view by its
 * start and top margins. show() resets alpha and plays the X and Y scale animators together for
 * 100 ms. dismiss() fades alpha to zero in 100 ms, after which DismissEndListener calls onDismiss.
 * release() cancels both animators and drops the listener.
 */
package com.pririvia.camera.person.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.AppCompatImageView

class DragView : AppCompatImageView {

    companion object {
        const val SCALE = 1.2F
        const val BUFFER_SCALE = 1.25F

        const val BOUNCING_DURATION = 100L
        const val DISMISS_DURATION = 100L
    }

    interface DismissListener {
        fun onDismiss()
    }

    private var mWidth: Int = 0
    private var mHeight: Int = 0

    /**
     * These start with a single placeholder value; setParam replaces it with the three bounce
     * keyframes.
     */
    private var bouncingXAnim: ObjectAnimator = ObjectAnimator.ofFloat(this, "scaleX", 0F)
    private var bouncingYAnim: ObjectAnimator = ObjectAnimator.ofFloat(this, "scaleY", 0F)
    private var bouncingAnim: AnimatorSet = AnimatorSet()

    private val dismissAnim = ObjectAnimator.ofFloat(this, "alpha", 1F, 0F)

    /**
     * Readable inside the module so DismissEndListener can reach it; only setListener and release
     * change it.
     */
    internal var listener: DismissListener? = null
        private set

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        bouncingAnim.play(bouncingXAnim).with(bouncingYAnim)
        bouncingAnim.duration = BOUNCING_DURATION
        bouncingAnim.interpolator = LinearInterpolator()
        bouncingAnim.addListener(NoOpAnimatorListener())

        dismissAnim.duration = DISMISS_DURATION
        dismissAnim.interpolator = LinearInterpolator()
        dismissAnim.addListener(DismissEndListener(this))
    }

    private fun cancelAnimIfRunning(animator: Animator) {
        if (animator.isStarted || animator.isRunning) {
            animator.cancel()
        }
    }

    private fun initParam() {
        // Existing MarginLayoutParams are reused with the stored size. Null params, or params of
        // any other type, are replaced by new MarginLayoutParams of that size.
        val mLayoutParams = if (this.layoutParams == null) {
            ViewGroup.MarginLayoutParams(mWidth, mHeight)
        } else if (this.layoutParams is ViewGroup.MarginLayoutParams) {
            this.layoutParams.apply {
                this.width = mWidth
                this.height = mHeight
            }
        } else {
            ViewGroup.MarginLayoutParams(mWidth, mHeight)
        }

        layoutParams = mLayoutParams
    }

    fun cancelAnim() {
        cancelAnimIfRunning(bouncingAnim)
        cancelAnimIfRunning(dismissAnim)
    }

    fun dismiss() {
        cancelAnimIfRunning(bouncingAnim)
        cancelAnimIfRunning(dismissAnim)

        dismissAnim.start()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Keeps the stored size in step with the laid-out size.
        mWidth = w
        mHeight = h
    }

    fun release() {
        cancelAnimIfRunning(bouncingAnim)
        cancelAnimIfRunning(dismissAnim)

        listener = null
    }

    fun setListener(listener: DismissListener) {
        this.listener = listener
    }

    fun setParam(width: Int, height: Int) {
        mWidth = width
        mHeight = height

        initParam()

        // Scale overshoots to 1.25, then settles at 1.2 and stays enlarged after the bounce.
        bouncingXAnim.setFloatValues(1F, BUFFER_SCALE, SCALE)
        bouncingYAnim.setFloatValues(1F, BUFFER_SCALE, SCALE)

    }

    fun setTouchCenter(touchX: Int, touchY: Int) {
        // Without margin params there are no margins to move, so the call is ignored.
        if (layoutParams !is ViewGroup.MarginLayoutParams) {
            return
        }
        val mLayoutParams: ViewGroup.MarginLayoutParams = layoutParams as ViewGroup.MarginLayoutParams
        mLayoutParams.marginStart = touchX
        // setMargins writes only left, top, right and bottom, so the start margin set just before
        // is kept; the top margin becomes touchY.
        mLayoutParams.setMargins(0, touchY, 0, 0)
        // Assigning the params back makes the view request a new layout with the moved margins.
        layoutParams = mLayoutParams
        return
    }

    fun show() {
        cancelAnimIfRunning(bouncingAnim)
        cancelAnimIfRunning(dismissAnim)

        // A previous dismiss leaves alpha at 0, so it is restored before the bounce.
        this@DragView.alpha = 1F

        bouncingAnim.start()
    }
}
