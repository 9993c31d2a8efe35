package com.pririvia.camera.camera.ui

import com.pririvia.camera.camera.R
import com.pririvia.camera.camera.filmbox.FilmBoxInsideView
import app.device.AppPreferences
import app.device.SoundManager
import app.film.animation.AnimationManager
import app.film.animation.FlipAnimation
import app.camera.util2.invokeIfSupported
import kotlinx.coroutines.delay

/**
 * Sound and shadow animation start together with the flip; the shadow direction depends on whether
 * the box is closed.
 */
suspend fun checkBoxFlipAnimStart(fragment: FilmBoxFragment) {
    SoundManager.invokeIfSupported(R.raw.openbox)
    fragment.view?.findViewById<FilmBoxInsideView>(R.id.mInsideView)?.shadowLineAnim(fragment.boxClosed)
    // Wait until the flip is halfway before opening the film cover
    delay(FlipAnimation.getFlipDuration() / 2)
    // Quick switch opens the cover automatically, but only on the opening flip (the one that starts
    // front facing); the flip's interception is lifted so the cover's tap goes through.
    if (fragment.flipAnimation?.isFrontFacing() == true && AppPreferences.instance.isQuickSwitchFilm) {
        AnimationManager.getInstance().setIntercepted(false)
        fragment.view?.findViewById<FilmBoxInsideView>(R.id.mInsideView)?.clickFilmCover()
    }
}
