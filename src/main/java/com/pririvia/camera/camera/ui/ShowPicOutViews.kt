/*
 * Shows the picture-out container and animation image; the non-null assertions throw unless the
 * fragment's view and both child views exist.
 */
package com.pririvia.camera.camera.ui

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.pririvia.camera.camera.R

fun showPicOutViews(camera: PolaroidFragment) {
    camera.view?.findViewById<ConstraintLayout>(R.id.clPicOutContainer)!!.visibility =
        View.VISIBLE
    camera.view?.findViewById<ImageView>(R.id.ivPicOutAnim)!!.visibility = View.VISIBLE
}
