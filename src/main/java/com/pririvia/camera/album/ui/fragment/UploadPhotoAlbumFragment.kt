/*
 * Shows the user's photos in a three-column grid, built once from all photos plus bought film
 * photos on first data init. Later calls to loadPhotos with a non-true flag only push the latest
 * photo list into the existing adapter. Taps go through the adapter listener: position -1 asks for
 * photo permission and opens a cropping gallery picker, and other positions open an ImageActivity
 * preview. Selection events go to scrollListener, and previewed photos go to the host's
 * PhotoSelectionCallback.
 */
package com.pririvia.camera.album.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.album.R
import com.pririvia.camera.album.adapter.AlbumItemBaseAdapter
import com.pririvia.camera.album.adapter.PhotoAlbumItemAdapter
import com.pririvia.camera.album.adapter.UploadPhotoAlbumItemAdapter
import com.pririvia.camera.album.api.bean.ImagePreviewType
import com.pririvia.camera.album.app.BaseAlbumFragment
import com.pririvia.camera.album.ui.activity.ImageActivity
import com.pririvia.camera.common.api.CommonService
import com.pririvia.camera.data.api.bean.FilmPhotoBean
import com.pririvia.camera.data.api.bean.Photo
import com.pririvia.camera.gallery.picker.config.GalleryConfig
import gallery.picker.GalleryPicker
import app.stats.StatisticsDispatcher
import kotlinx.coroutines.launch
import tv.athena.core.axis.Axis

class UploadPhotoAlbumFragment : BaseAlbumFragment() {

    /**
     * Null until setPhotoCallback is called; while null, photo previews are dropped.
     */
    private var photoCallback: PhotoSelectionCallback? = null
    /**
     * Holds the recycler view's bottom padding, read when the grid is built.
     */
    private var bottomPadding = 0

    override fun getLayoutId() = R.layout.album_upload_photo_fragment

    interface PhotoSelectionCallback {
        fun onPhotoSelected(photo: Photo)
    }

    override fun onInitData(savedInstanceState: Bundle?) {
        super.onInitData(savedInstanceState)
        loadPhotos(true)
    }

    /**
     * A true flag observes bought film photos and, inside that, all photos, building the grid only
     * once. A false or null flag refreshes the existing grid's data. Both branches report the
     * photo count to scrollListener.
     */
    fun loadPhotos(boughtPhotos: Boolean?) {
        if (boughtPhotos == true) {
            viewModel?.queryBoughtFilmPhoto()?.observe(this) { boughtPhotos ->
                viewModel?.queryAllPhoto()?.observe(this) { photos ->
                    setContentVisibility(photos.size)
                    // initAlbumView sets recyclerView, so later emissions skip the rebuild and
                    // only update visibility and the count.
                    if (recyclerView == null) {
                        initAlbumView(photos, boughtPhotos)
                        LogUtils.i("进入全部相册页，照片数:${photos.size}")
                    }
                    scrollListener?.onPositionChanged(photos.size)
                }
            }
        } else {
            viewModel?.queryAllPhoto()?.observe(this) { photos ->
                val recyclerView = view?.findViewById<RecyclerView>(R.id.recycler_view)
                // If the view or its list does not exist yet, the emission is ignored.
                if (recyclerView != null) {
                    setContentVisibility(photos.size)
                    // Requires the grid's adapter to be a PhotoAlbumItemAdapter, because the
                    // unchecked as-cast throws otherwise.
                    val adapter = recyclerView.adapter as PhotoAlbumItemAdapter
                    adapter.setData(photos.toMutableList())
                    // setData is followed by a full refresh, so every visible cell rebinds.
                    adapter.notifyDataSetChanged()
                    scrollListener?.onPositionChanged(photos.size)
                    LogUtils.i("全部相册页，照片数:${photos.size}")
                }
            }
        }
    }

    fun setPhotoCallback(callback: PhotoSelectionCallback) {
        this.photoCallback = callback
    }

    /**
     * The list stays visible in both cases. Only the frame toggles: it is shown for a count of 0
     * and hidden for any other count.
     */
    private fun setContentVisibility(size: Int) {
        if (size == 0) {
            view?.findViewById<View>(R.id.recycler_view)?.visibility = View.VISIBLE
            view?.findViewById<View>(R.id.frame)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<View>(R.id.recycler_view)?.visibility = View.VISIBLE
            view?.findViewById<View>(R.id.frame)?.visibility = View.GONE
        }
    }

    /**
     * Stores headerView and recyclerView in the base fragment's fields, then attaches the adapter
     * and a 3-column grid layout.
     */
    private fun initAlbumView(photos: List<Photo>, filmPhotos: List<FilmPhotoBean>) {
        val adapter = UploadPhotoAlbumItemAdapter(photos, filmPhotos)
        headerView = view?.findViewById<View>(R.id.background)
        recyclerView = view?.findViewById<RecyclerView>(R.id.recycler_view)
        bottomPadding = recyclerView!!.paddingBottom
        val layoutManager = GridLayoutManager(requireContext(), 3)
        val recyclerView = view?.findViewById<RecyclerView>(R.id.recycler_view)
        // Change animations are turned off, so rebinding an item does not play the default change
        // animation.
        if (recyclerView != null) {
            bottomPadding = recyclerView.paddingBottom
            recyclerView.adapter = adapter
            recyclerView.layoutManager = layoutManager
            (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }

        adapter.setPositionState(true, 9)
        adapter.setOnEventListener(object : AlbumItemBaseAdapter.AlbumItemListener {
            override fun onItemClick(view: View, position: Int) {
                if (position == -1) {
                    // Position -1 is the entry for adding a new photo: ask for permission, then open the picker
                    lifecycleScope.launch {
                        // Without a CommonService the tap does nothing. The picker opens only when
                        // the permission result is true, so false or null leaves it closed.
                        val commonService = Axis.getService(CommonService::class.java) ?: return@launch
                        val granted = commonService.requirePhotosAsync(requireActivity())
                        if (granted == true) {
                            openGallery()
                        }
                    }

                } else {
                    // The preview opens only if the converted photo list is non-empty and the
                    // fragment is attached. It receives the tapped position, this fragment's
                    // hashCode and the tapped cell's image view.
                    registerRecyclerView()
                    val photos = toImages(adapter.getPhotos())
                    if (!photos.isNullOrEmpty() && activity != null) {
                        ImageActivity.start(
                            activity!!, photos, position,
                            ImagePreviewType.ALBUM, this@UploadPhotoAlbumFragment.hashCode(),
                            view.findViewById<ImageView>(R.id.image), false
                        )
                    }

                }
            }

            // These three callbacks only forward to scrollListener: a mode change goes to
            // onAllChosen, select-all to onSelectionCleared, and more to onChooseExited.
            override fun onSelectModeChanged() {
                scrollListener?.onAllChosen()
            }

            override fun onSelectAllClick() {
                scrollListener?.onSelectionCleared()
            }

            override fun onMoreClick() {
                scrollListener?.onChooseExited()
            }

            override fun onPhotoPreview(photo: Photo) {
                photoCallback?.onPhotoSelected(photo)
            }
        })
    }

    private fun openGallery() {
        // A detached fragment logs no event and opens no picker.
        if (activity == null) {
            return
        }
        StatisticsDispatcher.getInstance().logEventWithParams(
            "20003",
            "1001",
            hashMapOf("key1" to "Banner")
        )
        // Cropping is enabled, and the crop result goes to
        // FilmAlbumFragment.WeakWrapperGalleryCropCallback wrapping this fragment.
        val config = GalleryConfig.Builder()
            .isCrop(true)
            .crop(FilmAlbumFragment.WeakWrapperGalleryCropCallback(this@UploadPhotoAlbumFragment))
            .build()

        GalleryPicker.getInstance()
            .setConfig(config)
            .launchPicker(requireActivity(), "preview")
    }


    /**
     * Hides the same view that initAlbumView stores as headerView.
     */
    fun hideBackground() {
        view?.findViewById<View>(R.id.background)?.visibility = View.GONE
    }

}
