/*
 * When the animation it listens to ends, the fragment shows the box's inside.
 */
package com.pririvia.camera.camera.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class CloseBoxAnimatorListener(private val fragment: FilmBoxFragment) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator?) {
        super.onAnimationEnd(animation)
        fragment.showBoxInside()
    }
}
