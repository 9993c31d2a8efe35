/*
 * Lists film names, keeps a single selection and reports each tapped name to the listener given at
 * construction. selectedPosition is the shared state: onBindViewHolder reads it to mark rows. A
 * row's click handler marks the tapped row at once, asks the previously selected row to rebind,
 * and then stores the new position.
 */
package com.pririvia.camera.setting.adpter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pririvia.camera.setting.R

/**
 * @desc: 胶片名称
 */
class FilmNameAdpter(
    private val context: Context,
    var data: MutableList<String>,
    private val listener: OnFilmSelectedListener
) :
    RecyclerView.Adapter<FilmNameAdpter.FilmViewHolder>() {
    /**
     * -1 means nothing has been selected yet. While it stays -1, binding changes neither the icon
     * nor the colour.
     */
    var selectedPosition = -1 // 记录当前选中项的位置

    override fun onBindViewHolder(holder: FilmViewHolder, position: Int) {
        val item: String = data[position]
        holder.filmName.text = item

        // Once any item is selected, every other rebound row resets to unselected, and the
        // selected one is re-marked.
        if (position == selectedPosition) {
            holder.chooseIcon.visibility = View.VISIBLE
            holder.filmName.setTextColor(context.resources.getColor(R.color.base_film_name_choose))
        } else if (selectedPosition != -1) {
            holder.chooseIcon.visibility = View.INVISIBLE
            holder.filmName.setTextColor(context.resources.getColor(R.color.base_film_name_nochoose))
        }

        holder.itemView.setOnClickListener {
            holder.chooseIcon.visibility = View.VISIBLE

            if (selectedPosition != position) {
                // This only queues the old row for rebinding. By the time it rebinds,
                // selectedPosition below already holds the new value, so the old row is drawn
                // unselected. Example: with 2 selected, a tap on 5 rebinds row 2 against 5.
                notifyItemChanged(selectedPosition)
            }

            holder.filmName.setTextColor(context.resources.getColor(R.color.base_film_name_choose))
            listener.onFilmSelected(data[position])
            selectedPosition = position
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilmViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.setting_item_film_name, parent, false)
        return FilmViewHolder(view)
    }

    override fun getItemCount(): Int = data.size

    class FilmViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var chooseIcon: ImageView = itemView.findViewById(R.id.iv_choose)
        var filmName: TextView = itemView.findViewById(R.id.film_name)
    }

    interface OnFilmSelectedListener {
        fun onFilmSelected(film: String)
    }
}
