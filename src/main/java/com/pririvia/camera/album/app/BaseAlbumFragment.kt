/*
 * Base for album list fragments, built around one RecyclerView whose adapter must be an
 * AlbumItemBaseAdapter. Assigning recyclerView adds a scroll listener that moves headerView and
 * reports the offset to scrollListener. The selection helpers change the adapter and then redraw
 * every item. onAttach binds the activity-scoped AlbumViewModel, so sibling fragments share the
 * same instance.
 */
package com.pririvia.camera.album.app

import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.album.film.PhotoViewDataProvider
import app.drag.DragManager
import com.pririvia.camera.album.adapter.AlbumItemBaseAdapter
import com.pririvia.camera.album.api.bean.Image
import com.pririvia.camera.album.model.AlbumViewModel
import com.pririvia.camera.album.ui.activity.AlbumActivity
import com.pririvia.camera.base.fragment.BaseFragment
import com.pririvia.camera.data.api.bean.Photo

abstract class BaseAlbumFragment : BaseFragment() {

    var recyclerView: RecyclerView? = null
        set(recyclerView) {
            field = recyclerView
            field?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val offsetY = recyclerView.computeVerticalScrollOffset()
                    // The header moves up by the scroll distance, so an offset of 120 gives a
                    // translationY of -120 and it scrolls with the list.
                    headerView?.translationY = -offsetY.toFloat()

                    scrollListener?.onItemChosen(offsetY)
                }
            })
        }
    var viewModel: AlbumViewModel? = null
    var headerView: View? = null
    var scrollListener: AlbumActivity.ChooseCallback? = null

    /**
     * Requires an adapter to be set: the cast fails when the adapter is null or of another type.
     */
    fun updatePhoto(photo: Photo) {
        recyclerView?.let {
            (it.adapter as AlbumItemBaseAdapter).updatePhoto(photo)
        }
    }

    fun setMultiSelect(multi: Boolean) {
        recyclerView?.let {
            val adapter = it.adapter as AlbumItemBaseAdapter
            adapter.setSelectMode(multi)
            // Redrawing the whole list is needed so every visible item shows the new select mode.
            adapter.notifyDataSetChanged()
        }
    }

    fun registerRecyclerView() {
        recyclerView?.let {
            // The registration is keyed by this fragment's hashCode, so each fragment instance
            // gets its own entry.
            DragManager.getInstance()
                .registerView(hashCode(), PhotoViewDataProvider(it))
        }
    }

    fun enableMultiSelect(multi: Boolean) {
        // Same as applyMultiSelect with a video limit of 0.
        applyMultiSelect(multi, 0)
    }

    fun applyMultiSelect(multi: Boolean, videoEnableLimit: Int) {
        recyclerView?.let {
            val adapter = it.adapter as AlbumItemBaseAdapter
            adapter.setPositionState(multi, videoEnableLimit)
            adapter.notifyDataSetChanged()
        }
    }

    fun updateScrollListener(scrollListener: AlbumActivity.ChooseCallback) {
        this.scrollListener = scrollListener
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast requires the host to be a FragmentActivity.
        viewModel = ViewModelProvider(context as FragmentActivity).get(AlbumViewModel::class.java)
    }

    fun getItemAdapter(): AlbumItemBaseAdapter? {
        return recyclerView?.adapter as AlbumItemBaseAdapter?
    }

    fun getItemCount(): Int {
        // Returns 0 when there is no RecyclerView or no adapter yet.
        return recyclerView?.adapter?.let {
            (it as AlbumItemBaseAdapter).getDataSize()
        } ?: 0
    }

    fun toImages(photoList: List<Photo>): ArrayList<Image>? {
        // Copies each photo's id, effect and size into an Image in the same order, so an empty
        // input gives an empty list.
        val list = ArrayList<Image>()
        photoList.forEach { photo ->
            list.add(Image(photo.id, photo.effect, photo.width.toFloat(), photo.height.toFloat()))
        }
        return list
    }
}
