/*
 * Handles a film list item animation by moving the shuttle image toward the animated item within
 * the fragment's root view, passing 300 and the reported fraction and direction. When that move
 * ends, the listener bumps the fragment's pending counter. Then, on the main thread, it shows the
 * item, hides the shuttle and clears the list and inside animating flags. A new film plays the
 * list's new-film animation only when the counter is exactly 2.
 */
package com.pririvia.camera.camera.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.pririvia.camera.camera.R
import com.pririvia.camera.camera.filmbox.FilmBoxListView
import app.device.AppPreferences
import app.device.moveToAnotherViewPosition
import app.film.animation.AnimationManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CurrentFilmCoverAnimateListener(
    private val fragment: FilmBoxFragment,
    private val isNewFilm: Boolean,
    private val moveToBegin: Boolean
) : FilmBoxListView.ItemAnimationListener {

    override fun onAnimate(view: View, fraction: Float, direction: Int) {
        fragment.view?.findViewById<ImageView>(R.id.mShuttleView)?.let { shuttleView ->
            shuttleView.moveToAnotherViewPosition(fragment.view as ViewGroup, view, 300, object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    // The counter is shared with the fragment. For a new film, the first finished
                    // move leaves it at 1, so that call falls through to the begin check. The
                    // second move brings it to 2 and triggers the new-film animation.
                    fragment.pendingIndex += 1
                    CoroutineScope(Dispatchers.Main).launch {
                        view.visibility = View.VISIBLE
                        fragment.view?.findViewById<ImageView>(R.id.mShuttleView)?.visibility = View.GONE
                        AnimationManager.getInstance().setFilmListAnimating(false)
                        AnimationManager.getInstance().setFilmInsideAnimating(false)
                        // The new-film animation runs only once the second pending step has finished
                        if (isNewFilm && fragment.pendingIndex == 2) {
                            fragment.view?.findViewById<FilmBoxListView>(R.id.mFilmListView)!!.mNewAnimation()
                        } else if (moveToBegin) {
                            fragment.view?.findViewById<FilmBoxListView>(R.id.mFilmListView)!!.listMoveToTheBegin()
                            AppPreferences.instance.markCameraFilmBoxBeginnersProGuideToday()
                        }
                    }
                }
            }, direction, fraction, true)
        }
    }
}
