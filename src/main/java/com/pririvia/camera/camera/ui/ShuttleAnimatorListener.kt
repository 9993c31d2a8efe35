/*
 * Shows the shuttle image when its animation starts. When the animation ends, it clears the list
 * item animating flag and then asks the fragment to close the box, in that order.
 */
package com.pririvia.camera.camera.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.ImageView
import com.pririvia.camera.camera.R
import app.film.animation.AnimationManager

class ShuttleAnimatorListener(private val fragment: FilmBoxFragment) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator?) {
        super.onAnimationEnd(animation)
        AnimationManager.getInstance().setFilmListItemAnimating(false)
        fragment.closeBox()
    }

    override fun onAnimationStart(animation: Animator?) {
        super.onAnimationStart(animation)
        fragment.view?.findViewById<ImageView>(R.id.mShuttleView)?.visibility = View.VISIBLE
    }
}
