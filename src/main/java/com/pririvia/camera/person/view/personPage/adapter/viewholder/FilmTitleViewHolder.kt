/*
 * Holds the header cell above the favourites and personal film lists: a favourites label with its
 * count, and a type area with a tip text and a status icon.
 */
package com.pririvia.camera.person.view.personPage.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import drag.util.setTextSizeCompat
import com.pririvia.camera.person.R

/**
 * 个人中心收藏与个人胶片列表
 */
class FilmTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var rootLayout: ConstraintLayout? = itemView.findViewById(R.id.root)
    var favorites: TextView? = itemView.findViewById(R.id.film_favorites)
    var favoritesNum: TextView? = itemView.findViewById(R.id.film_favorites_num)

    var typeLayout: ConstraintLayout? = itemView.findViewById(R.id.film_type)
    var typeTip: TextView? = itemView.findViewById(R.id.film_type_tip)
    var typeStatus: ImageView? = itemView.findViewById(R.id.film_type_status)

    init {
        typeTip?.let {
            // The tip size is fixed once, when the holder is created, so binding code doesn't need
            // to set it.
            it.setTextSizeCompat(10f)
        }
    }
}
