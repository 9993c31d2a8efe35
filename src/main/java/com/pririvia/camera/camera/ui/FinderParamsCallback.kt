/*
 * Re-enables the fragment's camera and size switches when a film view finishes; the index is
 * ignored.
 */
package com.pririvia.camera.camera.ui

import app.camera.finder.BaseFilmView

internal class FinderParamsCallback(private val fragment: CameraFragment) :
    BaseFilmView.OnFinishedListener {
    override fun onFinished(index: Int) {
        fragment.setCameraSwitchEnabled(true)
        fragment.setSizeSwitchEnabled(true)
    }
}
