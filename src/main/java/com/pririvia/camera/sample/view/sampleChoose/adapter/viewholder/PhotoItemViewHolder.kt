/*
 * Looks up the views of one photo row once, at construction, so the adapter can fill them on each
 * bind without searching again.
 */
package com.pririvia.camera.sample.view.sampleChoose.adapter.viewholder

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.pririvia.camera.common.widget.FimoTextView
import com.pririvia.camera.sample.R

/**
 * @desc: 正常数据
 */
class PhotoItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    var imageBackground: View? = null
    var filmName: FimoTextView? = null
    var photo: ImageView? = null
    var imageMask: View? = null
    var index: FimoTextView? = null
    var selectTag: ImageView? = null

    /**
     * findViewById returns null for an id missing from the inflated layout, so each field may stay
     * null, and the adapter reaches them through safe calls.
     */
    init {
        imageBackground = view.findViewById(R.id.image_background)
        filmName = view.findViewById(R.id.film_name)
        photo = view.findViewById(R.id.photo)
        imageMask = view.findViewById(R.id.image_mask)
        index = view.findViewById(R.id.index)
        selectTag = view.findViewById(R.id.select_tag)
    }
}
