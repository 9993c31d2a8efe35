/*
 * Keeps an ordered strip of picked photos, each shown as a thumbnail with a delete button.
 * toggleSelection adds a photo, or removes it through removePhoto when one with the same id is
 * already present, so no two entries share an id through that path. Each change first animates the
 * single item. After a delay on a Handler, it then redraws everything and notifies the
 * SelectionListener: 500 ms after a removal and 100 ms after an addition.
 */
package com.pririvia.camera.album.adapter.sample

import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.camera.util.ScreenUtils
import app.image.ImageLoaderFactory
import com.pririvia.camera.album.R
import com.pririvia.camera.data.api.bean.Photo

class PhotoSelectAdapter(private val listener: SelectionListener) :
    RecyclerView.Adapter<PhotoSelectAdapter.VH>() {
    /**
     * Insertion order is display order, and list indices are adapter positions.
     */
    val selectedPhotos = ArrayList<Photo>()

    fun clearSelection() {
        selectedPhotos.clear()
        notifyDataSetChanged()
    }

    fun removePhoto(position: Int, notifyListener: Boolean) {
        // A holder that is no longer bound reports a negative adapterPosition, and such clicks are
        // ignored.
        if (position < 0) {
            return
        }
        val removedPhoto = selectedPhotos.removeAt(position)
        notifyItemRemoved(position)

        // Handler() binds to the calling thread's Looper, so this must run on such a thread, like
        // the main thread. The full redraw waits for the removal animation. The second argument is
        // true for delete-button removals and false for removals from toggleSelection.
        Handler().postDelayed({
            notifyDataSetChanged()
            listener.onSelectionChanged(removedPhoto, notifyListener)
        }, 500)
    }

    fun toggleSelection(photo: Photo) {
        var i = 0
        for (p in selectedPhotos) {
            // Photos are matched by id, not by object equality.
            if (p.id == photo.id) {
                removePhoto(i, false)

                return
            }
            i++
        }

        selectedPhotos.add(photo)
        notifyItemInserted(selectedPhotos.size - 1)

        Handler().postDelayed({
            notifyDataSetChanged()
            listener.onSelectionDone()
        }, 100)

    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val photo = selectedPhotos[position]
        ImageLoaderFactory.forView(holder.photoView)
            .setUrl(photo.effect)
            .centerCrop()
            .centerCropRadius(ScreenUtils.dpToPx(4f).toFloat())
            .into(holder.photoView)
    }

    override fun getItemCount(): Int {
        return selectedPhotos.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val inflater = LayoutInflater.from(parent.context)
        val v = inflater.inflate(R.layout.album_item_pick_photo, parent, false)
        val vh = VH(v)

        vh.deleteView.setOnClickListener {
            // adapterPosition is read at click time, because this listener is attached once per
            // holder while items shift as others are removed.
            removePhoto(vh.adapterPosition, true)
        }

        return vh
    }


    inner class VH(v: View) : RecyclerView.ViewHolder(v) {
        val photoView: ImageView = v.findViewById(R.id.photo)
        val deleteView: View = v.findViewById(R.id.delete)
    }

    interface SelectionListener {
        fun onSelectionChanged(photo: Photo, selected: Boolean)
        fun onSelectionDone()
    }
}
