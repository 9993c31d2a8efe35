/*
 * When the film view finishes, re-enables the fragment's camera switch and auto lock, ignoring the
 * value.
 */
package com.pririvia.camera.camera.ui

import app.camera.finder.BaseFilmView

class ResetFinderViewParamsListener(private val fragment: PolaroidFragment) :
BaseFilmView.OnFinishedListener{
    override fun onFinished(value: Int) {
        fragment.setCameraSwitchEnabled(true)
        fragment.setAutoLock(true)
    }
}
