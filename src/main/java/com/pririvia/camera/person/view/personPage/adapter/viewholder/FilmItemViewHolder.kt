/*
 * Finds the views of one row that holds four film slots, numbered 0 to 3. Each slot has the same
 * six views: a container, a cover image, a package image, a name text, a wrapper around the name
 * and a divider line. All lookups run once, when the holder is built; an id missing from the
 * inflated layout leaves its field null.
 */
package com.pririvia.camera.person.view.personPage.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.pririvia.camera.person.R

class FilmItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Slot 0; slots 1 to 3 below repeat the same six ids with their own index, so a layout change
     * must touch all four groups.
     */
    var film0Layout: ConstraintLayout? = itemView.findViewById(R.id.film0)
    var film0Cover: ImageView? = itemView.findViewById(R.id.film0_cover)
    var film0Package: ImageView? = itemView.findViewById(R.id.film0_package)
    var film0Name: TextView? = itemView.findViewById(R.id.film0_name)
    var film0NameWrapper: ConstraintLayout? = itemView.findViewById(R.id.film0_name_wrapper)
    /**
     * Typed as a plain View because only its visibility or layout is needed.
     */
    var film0Line: View? = itemView.findViewById(R.id.film0_line)

    var film1Layout: ConstraintLayout? = itemView.findViewById(R.id.film1)
    var film1Cover: ImageView? = itemView.findViewById(R.id.film1_cover)
    var film1Package: ImageView? = itemView.findViewById(R.id.film1_package)
    var film1Name: TextView? = itemView.findViewById(R.id.film1_name)
    var film1NameWrapper: ConstraintLayout? = itemView.findViewById(R.id.film1_name_wrapper)
    var film1Line: View? = itemView.findViewById(R.id.film1_line)

    var film2Layout: ConstraintLayout? = itemView.findViewById(R.id.film2)
    var film2Cover: ImageView? = itemView.findViewById(R.id.film2_cover)
    var film2Package: ImageView? = itemView.findViewById(R.id.film2_package)
    var film2Name: TextView? = itemView.findViewById(R.id.film2_name)
    var film2NameWrapper: ConstraintLayout? = itemView.findViewById(R.id.film2_name_wrapper)
    var film2Line: View? = itemView.findViewById(R.id.film2_line)

    var film3Layout: ConstraintLayout? = itemView.findViewById(R.id.film3)
    var film3Cover: ImageView? = itemView.findViewById(R.id.film3_cover)
    var film3Package: ImageView? = itemView.findViewById(R.id.film3_package)
    var film3Name: TextView? = itemView.findViewById(R.id.film3_name)
    var film3NameWrapper: ConstraintLayout? = itemView.findViewById(R.id.film3_name_wrapper)
    var film3Line: View? = itemView.findViewById(R.id.film3_line)
}
