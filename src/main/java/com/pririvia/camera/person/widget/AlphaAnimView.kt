/*
 * Fades this layout in and out by animating its alpha linearly over 150 ms. isShow holds the state
 * being moved towards, so a repeated show() or hide() is ignored. show() cancels a running
 * fade-out, makes the view VISIBLE and animates from the current alpha to the requested value.
 * hide() cancels a running fade-in and animates from the current alpha to zero. The view becomes
 * GONE only when the fade-out ends while the view is still meant to be hidden. release() cancels
 * both animators.
 */
package com.pririvia.camera.person.widget

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.constraintlayout.widget.ConstraintLayout

class AlphaAnimView : ConstraintLayout {
    companion object {
        const val DURATION = 150L
    }

    /**
     * The target state, set before any animation starts, so a call made mid-fade already sees the
     * new state.
     */
    private var isShow = false

    private var showAnim = ObjectAnimator.ofFloat(this, "alpha", 0F, 1F)
    private var hideAnim = ObjectAnimator.ofFloat(this, "alpha", 1F, 0F)

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init(context)
    }

    private fun init(context: Context) {
        hideAnim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) = Unit
            override fun onAnimationEnd(animation: Animator?) {
                // A cancel from show() also fires onAnimationEnd; show() has already set isShow,
                // so checking it tells that case apart from a hide fade that ran to its end.
                if (!isShow && visibility == View.VISIBLE) {
                    visibility = View.GONE
                    isShow = false
                }
            }

            override fun onAnimationCancel(animation: Animator?) = Unit
            override fun onAnimationStart(animation: Animator?) = Unit

        })

        hideAnim.duration = DURATION
        showAnim.duration = DURATION

        hideAnim.interpolator = LinearInterpolator()
        showAnim.interpolator = LinearInterpolator()
    }

    private fun stopAnim(anim: Animator?) {
        if (anim == null) {
            return
        }
        // Only an animator that is started or running is cancelled, so an idle one triggers no end
        // callback.
        if (anim.isRunning || anim.isStarted) {
            anim.cancel()
        }
    }

    fun hide() {
        if (!isShow) {
            return
        }
        isShow = false
        stopAnim(showAnim)
        // Starting from the current alpha lets a hide that interrupts a half-done show fade from
        // where it stands, for example 0.4 down to 0, without jumping to 1 first.
        hideAnim.setFloatValues(alpha, 0F)
        hideAnim.start()
    }

    fun release() {
        if (showAnim.isRunning || showAnim.isStarted) {
            showAnim.cancel()
        }

        if (hideAnim.isRunning || hideAnim.isStarted) {
            hideAnim.cancel()
        }
    }

    fun show(dst: Float = 1F) {
        if (isShow) {
            return
        }

        isShow = true

        stopAnim(hideAnim)

        // The end of an earlier fade-out may have set GONE, so visibility is restored before the
        // fade-in starts.
        visibility = View.VISIBLE
        showAnim.setFloatValues(alpha, dst)
        showAnim.start()
    }
}
