/*
 * Finishes the film box flip. It makes the film window clickable again, sets the box view's layer
 * type back to none and hides the list and shuttle unless quick switch is on. It then clears the
 * flip-animating flag and refreshes bought films.
 */
package com.pririvia.camera.camera.ui

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.pririvia.camera.camera.R
import com.pririvia.camera.camera.filmbox.FilmBoxFrontView
import com.pririvia.camera.camera.filmbox.FilmBoxListView
import app.device.AppPreferences
import app.film.animation.AnimationManager

fun checkBoxFlipAnimEnd(fragment: FilmBoxFragment) {
    fragment.view?.findViewById<FilmBoxFrontView>(R.id.mFrontView)?.setFilmWindowClickable(true)
    fragment.view?.findViewById<FrameLayout>(R.id.mFilmBoxView)?.setLayerType(View.LAYER_TYPE_NONE, null)
    if (!AppPreferences.instance.isQuickSwitchFilm) {
        fragment.view?.findViewById<FilmBoxListView>(R.id.mFilmListView)?.visibility = View.GONE
        fragment.view?.findViewById<ImageView>(R.id.mShuttleView)?.visibility = View.GONE
    }
    AnimationManager.getInstance().setFilmFlipAnimating(false)
    // A flip that left the box closed skips the refresh.
    if (!fragment.boxClosed) {
        fragment.viewModel?.refreshBoughtFilms()
    }
}
