/*
 * Shows film photos in a RecyclerView, or a single placeholder row when the list is empty. Item
 * count and view type both depend on whether data is empty, and onCreateViewHolder inflates the
 * matching layout. onBindViewHolder fills only photo rows, drawing each one's selection state from
 * its isSelected flag. In a grid, a span lookup gives photo rows one span and the placeholder
 * three. Taps on a photo go to the listener set through setListener, which may be null.
 */
package com.pririvia.camera.sample.view.sampleChoose.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.image.ImageLoaderFactory
import com.pririvia.camera.sample.R
import com.pririvia.camera.sample.view.sampleChoose.adapter.viewholder.PhotoEmptyViewHolder
import com.pririvia.camera.sample.view.sampleChoose.adapter.viewholder.PhotoItemViewHolder
import film.item.FilmPhoto

/**
 * @desc: adapter
 */
class SampleChooseAdapter(context: Context, private val data: List<FilmPhoto>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Built once from the constructor context and reused for every row inflated in
     * onCreateViewHolder.
     */
    private val inflater: LayoutInflater
    private var listener: OnItemClickListener? = null

    init {
        inflater = LayoutInflater.from(context)
    }

    private fun bindItem(viewHolder: PhotoItemViewHolder, position: Int, item: FilmPhoto) {
        viewHolder.filmName?.text = item.filmName
        viewHolder.index?.text = item.formattedDate
        viewHolder.photo?.let {
            ImageLoaderFactory.forView(it).load(it, item.photoUrl, 0)
            // Only the photo view takes clicks. The handler reports the position and item captured
            // at bind time, and does nothing while no listener is set.
            it.setOnClickListener {
                listener?.let {
                    it.onItemClick(position, item)
                }
            }
        }
        updateSelectionState(viewHolder, item)
    }

    private fun updateSelectionState(viewHolder: PhotoItemViewHolder, item: FilmPhoto) {
        // Mask and tag are opposites: a selected photo hides the mask and shows the tag, and an
        // unselected one shows the mask and hides the tag.
        viewHolder.imageMask?.visibility = if (item.isSelected) View.GONE else View.VISIBLE
        viewHolder.selectTag?.visibility = if (item.isSelected) View.VISIBLE else View.GONE
    }

    fun setListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        // An empty list still yields one row, so the placeholder has a place to show.
        return if (data.isEmpty()) 1 else data.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (data.isEmpty()) TYPE_EMPTY else TYPE_ITEM
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val layoutManager = recyclerView.layoutManager
        if (layoutManager == null) {
            return
        }
        if (layoutManager is GridLayoutManager) {
            (layoutManager as GridLayoutManager)?.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(i: Int): Int {
                    return if (getItemViewType(i) == TYPE_ITEM) 1 else 3
                }
            })
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PhotoItemViewHolder) {
            // Reached only when data is non-empty, because item holders are created only for
            // TYPE_ITEM, so indexing by position stays within data.
            val item: FilmPhoto = data[position]
            bindItem(holder, position, item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        when (viewType) {
            TYPE_EMPTY -> {
                val view: View = inflater.inflate(R.layout.sample_photo_empty, parent, false)
                viewHolder = PhotoEmptyViewHolder(view)
            }
            TYPE_ITEM -> {
                val view: View = inflater.inflate(R.layout.sample_photo_item, parent, false)
                viewHolder = PhotoItemViewHolder(view)
            }
            else -> {
                val view: View = inflater.inflate(R.layout.sample_photo_empty, parent, false)
                viewHolder = PhotoEmptyViewHolder(view)
            }
        }
        return viewHolder
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int, filmPhoto: FilmPhoto)
    }

    companion object {
        const val TYPE_EMPTY = 1
        const val TYPE_ITEM = 5
    }
}
