/*
 * Wraps an optional animator listener for the film bar's exit fade. When the fade ends it clears
 * the shared film-list animating flag, then forwards start and end events to the wrapped listener.
 */
package com.pririvia.camera.camera.filmbox

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import app.film.animation.AnimationManager

/**
 * 胶卷栏退场动画监听器
 */
class ExitAnimatorListener(private val listener: Animator.AnimatorListener?) : AnimatorListenerAdapter() {
    /**
     * The flag is cleared before forwarding, so the wrapped listener already sees the list as idle
     * inside its own end callback.
     */
    override fun onAnimationEnd(animation: Animator) {
        AnimationManager.getInstance().setFilmListAnimating(false)
        listener?.onAnimationEnd(animation)
        super.onAnimationEnd(animation)
    }


    override fun onAnimationStart(animation: Animator?) {
        listener?.onAnimationStart(animation)
        super.onAnimationStart(animation)
    }
}
