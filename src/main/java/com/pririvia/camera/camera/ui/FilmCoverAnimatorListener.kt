/*
 * When its animation ends, makes the inside view's film cover visible and clears the fragment's
 * shuttle animator reference.
 */
package com.pririvia.camera.camera.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.pririvia.camera.camera.R
import com.pririvia.camera.camera.filmbox.FilmBoxInsideView

class FilmCoverAnimatorListener(private val fragment: FilmBoxFragment) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator?) {
        fragment.view?.findViewById<FilmBoxInsideView>(R.id.mInsideView)?.setFilmCoverVisible(true)
        fragment.shuttleAnimator = null
    }
}
