/*
 * Shows the album's photos in a three-column grid. loadPhotos(true) watches the bought film photos
 * and then all photos; it builds the adapter and grid only while recyclerView is still null, and a
 * later loadPhotos(false) just replaces the data in the existing adapter. viewModel.filmTip picks
 * the polaroid or tear adapter or the plain one, and loadPhotos must use the same test when it
 * casts. Tapping the -1 entry opens the system gallery after a photo-access check; tapping a photo
 * opens ImageActivity. Selection events are passed on to scrollListener and previews to the
 * AlbumCallback.
 */
package com.pririvia.camera.album.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.album.R
import com.pririvia.camera.album.api.bean.ImagePreviewType
import com.pririvia.camera.album.ui.activity.AlbumActivity
import com.pririvia.camera.album.ui.activity.ImageActivity
import com.pririvia.camera.common.api.CommonService
import com.pririvia.camera.data.api.FilmUtil
import com.pririvia.camera.data.api.bean.FilmPhotoBean
import com.pririvia.camera.data.api.bean.Photo
import com.pririvia.camera.gallery.picker.config.GalleryConfig
import app.album.film.FilmSizeCalc
import app.camera.util.StatusBarUtils
import app.stats.StatisticsDispatcher
import gallery.picker.GalleryPicker
import kotlinx.coroutines.launch
import tv.athena.core.axis.Axis

/**
 *
 * 菲林相册 - 全部相片
 *
 */
class PhotoAlbumFragment : com.pririvia.camera.album.app.BaseAlbumFragment() {

    /**
     * Film width from FilmSizeCalc, which forms part of the grid's top padding.
     */
    private var headerOffset: Float = 0f

    private var callback: AlbumCallback? = null

    /**
     * The grid's own bottom padding, kept so that applyHeaderPadding changes only the top.
     */
    private var bottomPadding: Int = 0

    interface AlbumCallback {
        fun onPhotoSelected(photo: Photo)
    }

    override fun getLayoutId(): Int {
        return R.layout.album_photo_fragment
    }

    override fun onInitData(bundle: Bundle?) {
        super.onInitData(bundle)
        loadInitialPhotos()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only an AlbumActivity host shares its listener and registers this fragment.
        if (context is AlbumActivity) {
            updateScrollListener(context.getVideoListener())
            context.setPhotoFragmentActive(this)
        }
    }

    /**
     * The grid is shown either way; the frame view is visible only when there are no photos.
     */
    private fun showAlbumContent(photos: Int) {
        if (photos == 0) {
            findViewById<View>(R.id.recycler_view)?.visibility = View.VISIBLE
            findViewById<View>(R.id.frame)?.visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.recycler_view)?.visibility = View.VISIBLE
            findViewById<View>(R.id.frame)?.visibility = View.GONE
        }
    }

    private fun loadInitialPhotos() {
        loadPhotos(true)
    }

    private fun setupAlbumView(photos: MutableList<Photo>, boughtFilmPhotos: List<FilmPhotoBean>) {
        val type = viewModel?.filmTip
        // loadPhotos(false) casts the adapter with this same filmTip test, so the two checks must
        // stay in step or that cast throws.
        val adapter = if (FilmUtil.isPolaroid(type) || FilmUtil.isTear(type)) {
            com.pririvia.camera.album.adapter.PhotoPolaroidAlbumItemAdapter(photos,boughtFilmPhotos.toMutableList())
        } else {
            com.pririvia.camera.album.adapter.PhotoAlbumItemAdapter(photos,boughtFilmPhotos.toMutableList())
        }
        headerView = findViewById<View>(R.id.background)
        recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        // Setting recyclerView here tells loadPhotos that the grid exists, so it is not built
        // again; the !! throws if the layout has no recycler_view.
        bottomPadding = recyclerView!!.paddingBottom

        val layoutManager = GridLayoutManager(requireContext(), 3)
        val rv = findViewById<RecyclerView>(R.id.recycler_view)
        if (rv != null) {
            bottomPadding = rv.paddingBottom
            rv.adapter = adapter
            rv.layoutManager = layoutManager
            (rv.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

            applyHeaderPadding(rv)
        }

        adapter.setOnEventListener(object : com.pririvia.camera.album.adapter.AlbumItemBaseAdapter.AlbumItemListener {
            override fun onItemClick(view: View, position: Int) {
                // Runs in lifecycleScope, so it is cancelled with the fragment; the picker opens
                // only when the service returns true, and a missing service does nothing.
                if (position == -1) {
                    lifecycleScope.launch {
                        // 打开系统相册
                        Axis.getService(CommonService::class.java)?.let {
                            if (it.requirePhotosAsync(requireActivity()) == true) {
                                openGallery()
                            }
                        }
                    }
                } else {
                    registerRecyclerView()
                    // registerRecyclerView runs before the preview starts, and the fragment's
                    // hashCode is passed as the key.
                    val images = toImages(adapter.getPhotos())

                    activity?.let {
                        if (!images.isNullOrEmpty()) {
                            ImageActivity.start(it, images, position, ImagePreviewType.ALBUM, hashCode(), view.findViewById<ImageView>(R.id.image), false)
                        }
                    }
                }

            }

            // Selection events go straight to scrollListener, each to a differently named method,
            // and are dropped when it is null.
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
                callback?.onPhotoSelected(photo)
            }

        })
    }

    /**
     * 打开系统相册
     */
    private fun openGallery() {
        activity ?: return

        // A statistics event is logged before the picker opens.
        StatisticsDispatcher.getInstance().logEventWithParams(
            "20003",
            "1001",
            mapOf("key1" to "Banner")
        )

        // Cropping is on, and the result comes back through a weak wrapper around this fragment.
        val config: GalleryConfig = GalleryConfig.Builder()
            .isCrop(true) //是否裁剪
            .crop(FilmAlbumFragment.WeakWrapperGalleryCropCallback(this)) //接收返回参数的对象
            .build()
        GalleryPicker.getInstance()
            .setConfig(config)
            .launchPicker(
                requireActivity(),
                "preview"
            )
    }

    fun hideBackground() {
        view?.findViewById<View>(R.id.background)?.visibility = View.GONE
    }

    /**
     * A null argument is treated like false. With true, the all-photo observer is added inside the
     * bought-photo observer; the grid is built once, from the first lists to arrive, and later
     * emissions only update visibility and the count.
     */
    fun loadPhotos(showBoughtOnly: Boolean?) {
        if (showBoughtOnly == true) {
            viewModel?.queryBoughtFilmPhoto()?.observe(this){ allBoughtFilmPhotos ->
                viewModel?.queryAllPhoto()?.observe(this){ dataList ->
                    showAlbumContent(dataList?.size ?: 0)
                    if (recyclerView == null) {
                        setupAlbumView(dataList?.toMutableList() ?: mutableListOf(), allBoughtFilmPhotos)
                        LogUtils.i("进入全部相册页，照片数:" + (dataList?.size ?: 0))
                    }
                    scrollListener?.onPositionChanged(dataList?.size ?: 0)
                }
            }
        } else {
            // This path needs the grid to exist already; if recycler_view is missing, the new data
            // is ignored.
            viewModel?.queryAllPhoto()?.observe(this) { dataList ->
                val rv = findViewById<View>(R.id.recycler_view) as RecyclerView?
                if (rv != null) {
                    showAlbumContent(dataList?.size ?: 0)
                    val adapter = if (FilmUtil.isPolaroid(viewModel?.filmTip) || FilmUtil.isTear(viewModel?.filmTip)) {
                        rv.adapter as com.pririvia.camera.album.adapter.PhotoPolaroidAlbumItemAdapter
                    } else {
                        rv.adapter as com.pririvia.camera.album.adapter.PhotoAlbumItemAdapter
                    }
                    adapter.setData(dataList.toMutableList())
                    adapter.notifyDataSetChanged()
                    scrollListener?.onPositionChanged(dataList?.size ?: 0)
                    LogUtils.i("全部相册页，照片数:" + (dataList?.size ?: 0))
                }
            }
        }

    }

    fun applyHeaderPadding(recyclerView: RecyclerView?) {
        // Top padding is the film width plus the status bar height, cut to an Int, e.g. 300.6 + 72
        // gives 372; a null argument falls back to the stored recyclerView.
        headerOffset = FilmSizeCalc.getFilmWidth(viewModel?.currentFilmPhoto?.film);
        (recyclerView ?: this.recyclerView)?.setPadding(0, (headerOffset + StatusBarUtils.getStatusBarHeight()).toInt(), 0, bottomPadding)
    }

    /**
     * Receives the photos that the adapter reports through onPhotoPreview.
     */
    fun setCallback(callback: AlbumCallback) {
        this.callback = callback
    }
}
