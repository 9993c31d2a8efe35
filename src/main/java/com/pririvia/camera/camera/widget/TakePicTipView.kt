/*
 * Shows a brief tip: show makes the view visible and fades its alpha from 1 to 0 over 100 ms,
 * after which the view is set invisible. Each show first cancels any running fade, so the fade
 * restarts from full opacity.
 */
package com.pririvia.camera.camera.widget

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View

class TakePicTipView : View {

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * hideAnim is already set when this body runs, because property initializers run before the
     * constructor body.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setupHideAnimator(context)
    }

    private fun setupHideAnimator(context: Context?) {
        hideAnim.addListener(object : Animator.AnimatorListener{
            override fun onAnimationEnd(animation: Animator?) {
                if (visibility == VISIBLE) {
                    visibility = INVISIBLE
                }
            }

            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
            }

        })
        hideAnim.duration = 100
    }

    var hideAnim: ObjectAnimator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f)

    /**
     * Cancelling an Animator also fires onAnimationEnd, so release leaves the view invisible.
     */
    fun release() {
        if (hideAnim.isRunning || hideAnim.isStarted) {
            hideAnim.cancel()
        }
    }

    fun show() {
        if (hideAnim.isRunning || hideAnim.isStarted) {
            hideAnim.cancel()
        }
        if (visibility != VISIBLE) {
            visibility = VISIBLE
        }
        hideAnim.start()
    }
}
