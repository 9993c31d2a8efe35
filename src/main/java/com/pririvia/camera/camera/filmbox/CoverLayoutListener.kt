/*
 * Waits until the cover image view has a non-zero measured width and height, then posts a
 * cover-change event on the bus.
 */
package com.pririvia.camera.camera.filmbox

import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import app.camera.util.RxBus

class CoverLayoutListener: ViewTreeObserver.OnGlobalLayoutListener {
    private val cover : ImageView;
    constructor(cover : View){
        // The cast requires an ImageView; any other view throws ClassCastException here.
        this.cover = cover as ImageView;
    }

    override fun onGlobalLayout() {
        if (cover.measuredWidth > 0 && cover.measuredHeight > 0) {
            RxBus.getInstance().post("K_CHANGE_FILM_COVER", true)
            // Unregistering right after posting keeps the event to one post per registration.
            cover.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    }

}
