/*
 * Shows three album pages in an AlbumViewPager with tabs and keeps one shared choose mode for
 * them. A page's onChooseExited call enters choose mode for that page, which locks paging and
 * shows the delete button; back or a finished photo delete leaves it. Pages are only reached
 * through the references set by setPhotoFragmentActive, setFilmFragment and videoFragment, so a
 * page whose reference is unset is skipped. The film tip from the intent or a LaunchAlbumEvent
 * drives AlbumViewModel, and an RxBus refresh key reloads it; onDestroy undoes both subscriptions.
 */
package com.pririvia.camera.album.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.camera.util.RxBus
import com.blankj.utilcode.util.LogUtils
import com.google.android.material.tabs.TabLayout
import com.pririvia.camera.album.R
import com.pririvia.camera.album.adapter.AlbumPagerAdapter
import com.pririvia.camera.album.adapter.AlbumViewPager
import com.pririvia.camera.album.app.BaseAlbumFragment
import com.pririvia.camera.album.model.AlbumViewModel
import com.pririvia.camera.album.ui.event.LaunchAlbumEvent
import com.pririvia.camera.album.ui.fragment.FilmAlbumFragment
import com.pririvia.camera.album.ui.fragment.PhotoAlbumFragment
import com.pririvia.camera.album.ui.fragment.VideoFagment
import com.pririvia.camera.common.app.FimoBaseActivity
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.Photo
import com.pririvia.camera.lordevo.api.LordeVoService
import kotlinx.coroutines.launch
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly

/**
 * The album of a film: all photos, the photos of this film and the film-effect videos, one page
 * each. Pages report scrolling and choose mode through their [ChooseCallback].
 */
class AlbumActivity : FimoBaseActivity() {

    /** What an album page tells its host. */
    interface ChooseCallback {
        fun onPositionChanged(size: Int)
        fun onItemFocused(index: Int)
        fun onItemChosen(index: Int)
        fun onSelectionCleared()
        fun onAllChosen()
        fun onChooseExited()
    }

    companion object {
        private const val EXT_FILM_TIP = "ext_film_tip"
        private const val EXT_TAB_INDEX = "ext_tab_index"
        private const val REFRESH_KEY = "ALBUM_KEY_REFRESH"
        const val TAB_PHOTOS = 0
        const val TAB_FILM = 1
        const val TAB_VIDEO = 2

        /**
         * Only the film's tip goes into the intent. A context that is not an Activity needs
         * FLAG_ACTIVITY_NEW_TASK to start an activity.
         */
        fun launch(context: Context, film: Film, tabIndex: Int = TAB_FILM) {
            val intent = Intent(context, AlbumActivity::class.java)
            intent.putExtra(EXT_FILM_TIP, film.tip)
            intent.putExtra(EXT_TAB_INDEX, tabIndex)
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /** Opens the album once photo access is granted. */
        fun launchWithCheckPermission(activity: FragmentActivity, film: Film, tabIndex: Int = TAB_FILM) {
            // The check runs in the caller's lifecycle scope, so it is cancelled if that activity
            // is destroyed first.
            activity.lifecycleScope.launch { launchWithCheckPermissionTask(activity, film, tabIndex) }
        }

        /** RxBus key: the album's photos changed (e.g. deleted in the preview) and are read again. */
        fun refreshEventKey(): String = REFRESH_KEY
    }

    override fun getLayoutId(): Int = R.layout.album_activity

    private var viewModel: AlbumViewModel? = null
    private var pager: AlbumViewPager? = null
    private var photoFragment: PhotoAlbumFragment? = null
    private var filmFragment: FilmAlbumFragment? = null
    /**
     * Read by the top-level refreshVideoFragment, and returned by pageFragment for any page other
     * than photos and film.
     */
    var videoFragment: VideoFagment? = null
    /**
     * True from enterChooseMode until exitChooseMode; back and exitChooseMode check it.
     */
    private var chooseMode = false
    private var refreshDisposable: io.reactivex.rxjava3.disposables.Disposable? = null

    /**
     * Of the six events, only onChooseExited acts: it enters choose mode for the page index this
     * callback was built with.
     */
    private inner class PageCallback(val page: Int) : ChooseCallback {
        override fun onPositionChanged(size: Int) {}
        override fun onItemFocused(index: Int) {}
        override fun onItemChosen(index: Int) {}
        override fun onSelectionCleared() {}
        override fun onAllChosen() {}
        // A page reports a long press here, before the pressed item is chosen.
        override fun onChooseExited() = enterChooseMode(page)
    }

    val photoListener: ChooseCallback = PageCallback(TAB_VIDEO)
    private val photosListener: ChooseCallback = PageCallback(TAB_PHOTOS)
    private val filmListener: ChooseCallback = PageCallback(TAB_FILM)

    fun getVideoListener(): ChooseCallback = photosListener

    fun getFilmListener(): ChooseCallback = filmListener

    fun setPhotoFragmentActive(fragment: PhotoAlbumFragment) {
        photoFragment = fragment
    }

    fun setFilmFragment(fragment: FilmAlbumFragment) {
        filmFragment = fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Sly.subscribe(this)
        // ViewModelProvider returns the same AlbumViewModel after a configuration change, and init
        // runs on every onCreate, with an empty tip when the extra is missing.
        viewModel = ViewModelProvider(this).get(AlbumViewModel::class.java)
        viewModel?.init(this, intent.getStringExtra(EXT_FILM_TIP) ?: "")

        val fragments = arrayListOf<BaseAlbumFragment>(PhotoAlbumFragment(), FilmAlbumFragment(), VideoFagment())
        pager = findViewById(R.id.album_pager)
        // A limit equal to the page count keeps all three pages instantiated, whichever tab is
        // shown.
        pager?.offscreenPageLimit = fragments.size
        pager?.adapter = AlbumPagerAdapter(supportFragmentManager, fragments)
        findViewById<TabLayout>(R.id.album_tabs)?.let { tabs ->
            tabs.setupWithViewPager(pager)
            val titles = intArrayOf(R.string.album_tab_photos, R.string.album_tab_film, R.string.album_tab_video)
            // setupWithViewPager creates the tabs from the adapter, so the titles must be set
            // after it; title i labels page i.
            for (i in titles.indices) tabs.getTabAt(i)?.setText(titles[i])
        }
        // An out-of-range index is clamped, so 7 opens the video page and -1 opens the photos
        // page.
        pager?.currentItem = intent.getIntExtra(EXT_TAB_INDEX, TAB_FILM).coerceIn(TAB_PHOTOS, TAB_VIDEO)
        findViewById<View>(R.id.album_back)?.setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.album_delete)?.setOnClickListener { deleteChosen() }

        // Each refresh event reloads the view model's data; a stream error is only logged.
        refreshDisposable = RxBus.getInstance().getObservable(refreshEventKey()).subscribe({
            viewModel?.reloadData()
            refreshPhotoFragment()
        }, { LogUtils.d(it) })
    }

    /** Another album launch while this one is open switches film and page. */
    fun onLaunchReceive(event: LaunchAlbumEvent) {
        // A null film keeps the current tip, and the tab is clamped as in onCreate.
        event.film?.let { viewModel?.init(this, it.tip) }
        pager?.currentItem = event.tabIndex.coerceIn(TAB_PHOTOS, TAB_VIDEO)
    }

    fun refreshPhotoFragment() {
        viewModel?.reloadData()
    }

    /** Prints the chosen photos of this film as a long picture. */
    fun printLordeVo(film: Film, photos: ArrayList<Photo>) {
        Axis.getService(LordeVoService::class.java)?.toLordeVo(this, film, photos)
    }

    /**
     * Each result is null until that fragment has been handed to the activity.
     */
    private fun pageFragment(page: Int): BaseAlbumFragment? = when (page) {
        TAB_PHOTOS -> photoFragment
        TAB_FILM -> filmFragment
        else -> videoFragment
    }

    private fun enterChooseMode(page: Int) {
        chooseMode = true
        // Locking paging keeps the user on the page being chosen from, and the delete button stays
        // visible until exitChooseMode.
        pager?.setIsCanScroll(false)
        findViewById<View>(R.id.album_delete)?.visibility = View.VISIBLE
        pageFragment(page)?.setMultiSelect(true)
    }

    fun exitChooseMode() {
        // Returns early outside choose mode, so repeated calls do nothing.
        if (!chooseMode) return
        chooseMode = false
        pager?.setIsCanScroll(true)
        findViewById<View>(R.id.album_delete)?.visibility = View.GONE
        pageFragment(pager?.currentItem ?: TAB_FILM)?.enableMultiSelect(false)
    }

    private fun deleteChosen() {
        val fragment = pageFragment(pager?.currentItem ?: TAB_FILM) ?: return
        if (fragment === videoFragment) {
            // Videos go to deleteTasks with a VideoDeleteListener holding this activity; an empty
            // selection deletes nothing.
            val videos = fragment.getItemAdapter()?.getSelectedVideos() ?: return
            if (videos.isNotEmpty()) viewModel?.deleteTasks(videos, VideoDeleteListener(this))
            return
        }
        val chosen = fragment.getItemAdapter()?.getSelectedPhotos() ?: return
        if (chosen.isEmpty()) return
        // The coroutine waits for the deletion before leaving choose mode and reloading, and stops
        // if the activity is destroyed first. The selection is copied into a new list, so later
        // changes to the adapter's selection don't reach it.
        lifecycleScope.launch {
            viewModel?.deletePhotos(ArrayList(chosen))?.await()
            exitChooseMode()
            refreshPhotoFragment()
        }
    }

    override fun onBackPressed() {
        // In choose mode, back only leaves choose mode; otherwise the activity closes as usual.
        if (chooseMode) {
            exitChooseMode()
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the Sly and RxBus subscriptions made in onCreate.
        Sly.unSubscribe(this)
        refreshDisposable?.dispose()
    }
}

/** The video page reads its list again. */
internal fun refreshVideoFragment(activity: AlbumActivity) {
    // Does nothing while no video fragment is set.
    activity.videoFragment?.loadData()
}

/** Leaves choose mode on the current page. */
internal fun exitChooseModeFor(activity: AlbumActivity) {
    activity.exitChooseMode()
}
