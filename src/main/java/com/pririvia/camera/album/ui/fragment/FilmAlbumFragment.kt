/*
 * Shows one film's photos as a grid album, and lets the user add photos to the film or pick photos
 * for printing. Each bean from the view model's currentFilmLiveData reaches onPhotoBeanChanged:
 * the first one builds the adapter and layout, and every later one only refreshes the list. Adding
 * photos goes through the permission and film checks, an optional subscription dialog and an
 * optional zip download before the gallery picker opens. The picker's crop callback renders the
 * chosen photos into the film. The photoCount and importing fields carry state from startImport to
 * the next refresh, and initSelectList wires a separate selection strip whose print button passes
 * the chosen photos to the host activity.
 */
package com.pririvia.camera.album.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.device.AppPreferences
import gallery.picker.GalleryPicker
import film.render.FilmRenderCallback
import app.camera.util.ScreenUtils
import app.camera.util.StatusBarUtils
import app.lazy.WeakHolder
import app.thread2.DelayedTasks
import app.stats.StatisticsDispatcher
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.album.R
import com.pririvia.camera.album.adapter.AlbumItemBaseAdapter
import com.pririvia.camera.album.adapter.FilmAlbumBaseItemAdapter
import com.pririvia.camera.album.adapter.FilmAlbumXPanItemAdapter
import com.pririvia.camera.album.adapter.FilmPolaroidItemAdapter
import com.pririvia.camera.album.adapter.FilmSelectAdapter
import com.pririvia.camera.album.adapter.sample.PhotoSelectAdapter
import com.pririvia.camera.album.api.bean.ImagePreviewType
import com.pririvia.camera.album.app.BaseAlbumFragment
import com.pririvia.camera.album.ui.activity.AlbumActivity
import com.pririvia.camera.album.ui.activity.ImageActivity
import com.pririvia.camera.common.api.CommonService
import com.pririvia.camera.common.api.bean.ErrorType
import com.pririvia.camera.common.util.exception.FimoException
import com.pririvia.camera.common.widget.FimoButton
import com.pririvia.camera.common.widget.FimoTextView
import com.pririvia.camera.common.widget.SubscriptionCommonDialog
import com.pririvia.camera.data.api.DataService
import com.pririvia.camera.data.api.FilmDownloadZipListener
import com.pririvia.camera.data.api.FilmUtil
import com.pririvia.camera.data.api.FilmZipManager
import com.pririvia.camera.data.api.bean.AlbumStyle
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.FilmPhotoBean
import com.pririvia.camera.data.api.bean.Photo
import com.pririvia.camera.error.api.ErrorService
import com.pririvia.camera.gallery.picker.config.GalleryConfig
import com.pririvia.camera.renderpicture.api.RenderPictureService
import com.pririvia.camera.renderpicture.api.bean.RenderOrgPhoto
import com.pririvia.camera.usecenter.api.UserCenterService
import kotlinx.android.synthetic.main.album_film_fragment.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.athena.core.axis.Axis

/**
 * 胶卷相册页
 */
class FilmAlbumFragment : BaseAlbumFragment() {

    /**
     * Shown as the upper bound in the selection count text and in the note under the selection
     * strip.
     */
    val maxSelectCount = 6

    /**
     * Photo count at the last refresh. refreshPhotoList compares it with the incoming size to
     * detect growth during an import.
     */
    private var photoCount: Int = 0

    /**
     * Set by the first bean, so layout and adapter setup run once and every later bean only
     * refreshes the list.
     */
    private var initialized = false

    /**
     * Latest bean from the observer. The add-photo path, checkVipProVisible, startImport's log and
     * the print button read it after the fact.
     */
    private var filmPhotoBean: FilmPhotoBean? = null

    /**
     * Stays null if initSelectList ran without a context. Every use goes through a safe call, so
     * the selection features then do nothing.
     */
    private var photoSelectAdapter: PhotoSelectAdapter? = null

    /**
     * Set by startImport and cleared on the very next refresh, whether or not the photo count
     * grew.
     */
    private var importing: Boolean = false

    /**
     * 装备布局
     */
    override fun getLayoutId(): Int = R.layout.album_film_fragment

    /**
     * 装备数据
     */
    override fun onInitData(savedInstanceState: Bundle?) {
        super.onInitData(savedInstanceState)

        // Results do not come back from this call; they arrive later through the
        // currentFilmLiveData observer registered in onInitListener.
        requestFilmPhotos(refreshOnly = true)

        initSelectList()
    }

    /**
     * Gallery crop callback that renders the picked photos into the film's stored photo bean and
     * signals the picker through the result live data.
     */
    class WeakWrapperGalleryCropCallback(albumFragment: BaseAlbumFragment) :
        WeakHolder<BaseAlbumFragment>(albumFragment), FilmRenderCallback {

        /**
         * The one pending observer on the live data from buildBeanLiveData, kept so it can
         * unregister itself once growth is seen.
         */
        private var observer: Observer<FilmPhotoBean>? = null

        /**
         * Wraps the bean in fresh live data and remembers its photo count. A later value with more
         * photos posts true to result. Example: originSize 3, a value with 3 photos does nothing,
         * and a value with 4 posts true and removes the observer.
         */
        private fun buildBeanLiveData(
            bean: FilmPhotoBean,
            result: MutableLiveData<Boolean>,
        ): MutableLiveData<FilmPhotoBean> {
            val originSize = bean.photos?.size ?: 0
            return MutableLiveData(bean).also { liveData ->
                DelayedTasks.postToMain {
                    // Built and registered on the main thread, because LiveData.observeForever
                    // must be called there.
                    val currentObserver = Observer<FilmPhotoBean> { bean2 ->
                        if (bean2.photos?.size ?: 0 > originSize) {
                            result.postValue(true)
                            observer?.let {
                                liveData.removeObserver(it)
                                observer = null
                            }
                        }
                    }.also { observer = it }
                    // The observer runs at once with the initial bean. That bean has exactly
                    // originSize photos, so this first call never posts a result.
                    liveData.observeForever(currentObserver)
                }
            }
        }

        /**
         * Looks up the stored FilmPhotoBean for the film, then hands the picked originals to the
         * render service together with live data that reports growth. An empty pick returns before
         * any coroutine starts.
         */
        override fun renderPhotos(
            activity: FragmentActivity,
            film: Film,
            originalPaths: ArrayList<RenderOrgPhoto>,
            result: MutableLiveData<Boolean>,
            additionalData: Map<String, String>?
        ) {
            if (originalPaths.isEmpty()) {
                return
            }
            activity.lifecycleScope.launch {
                val viewModel = Axis.getService(DataService::class.java)
                    ?.getCommonViewModel(activity)
                // queryFilmPhoto is asked about this film alone, and only the first returned bean
                // is used below.
                val filmPhotoList = viewModel?.queryFilmPhoto(listOf(film))?.await()
                if (filmPhotoList.isNullOrEmpty()) {
                    LogUtils.d("找不到对应的 Film Photo 实体类，film 名字: ${film.name}")
                    return@launch
                }
                val currentLiveData = filmPhotoList[0]
                try {
                    // Without a render service the coroutine ends quietly, and result is never
                    // posted.
                    val renderService = Axis.getService(RenderPictureService::class.java) ?: return@launch
                    renderService.render(
                        context = activity,
                        liveData = buildBeanLiveData(currentLiveData, result),
                        list = originalPaths,
                        compress = false,
                        mode = 2,
                        effectParam = additionalData?.toMutableMap(),
                    )?.await()
                } catch (e: Exception) {
                    LogUtils.d("裁剪页弹出错误面板")
                    // Any exception that is not a FimoException ends the coroutine with no error
                    // UI. An ErrorType.NOTHING error is also swallowed.
                    val errorType = (e as? FimoException ?: return@launch).errorType
                    if (errorType != ErrorType.NOTHING) {
                        Axis.getService(ErrorService::class.java)?.showError(activity)
                        activity.finish()
                    }
                }
            }
        }

    }

    /**
     * 是否需要弹出全部胶卷的订阅弹窗
     */
    fun canSelectFilm(): Boolean {
        // Decides whether tapping add should show the subscription dialog. Users who are not
        // logged in or not valid depend only on the preference flag. Valid users also need an
        // empty unlocked-film list (null counts as empty), so a user with two unlocked films gets
        // false whatever the flag says.
        val loggedInAndValidUser: Boolean = Axis.getService(UserCenterService::class.java)
            ?.user?.value?.checkValid() ?: false

        return if (!loggedInAndValidUser) {
            AppPreferences.instance.isShowAllFilmInputDialogDue
        } else {
            val unlockFilms = Axis.getService(DataService::class.java)
                ?.getCommonViewModel(this)
                ?.filmListOfUser()
            unlockFilms.orEmpty().isEmpty() && AppPreferences.instance.isShowAllFilmInputDialogDue
        }
    }

    /**
     * Logs the dialog being shown. The left button continues into this film's download and gallery
     * flow, and the right button opens the preview picker instead. Each button logs its own key1
     * value.
     */
    private fun showSubscriptionDialog(film: Film) {
        StatisticsDispatcher.getInstance().logEventWithParams(
            "80005",
            "1003",
            hashMapOf(
                "key1" to Axis.getService(UserCenterService::class.java)
                    ?.getUserType(requireActivity()),
            )
        )
        SubscriptionCommonDialog(
            context = requireContext(),
            svgaPath = "svga/subscription_preview.svga",
            rightText = requireActivity().getString(com.pririvia.camera.common.R.string.common_unlock_review),
            leftText = requireActivity().getString(com.pririvia.camera.common.R.string.common_skip),
            titleText = requireActivity().getString(com.pririvia.camera.common.R.string.common_all_filter),
            leftClick = {
                downloadFilmIfNeeded(film)
                StatisticsDispatcher.getInstance().logEventWithParams(
                    "80005",
                    "1004",
                    hashMapOf(
                        "key1" to "using",
                        "key2" to Axis.getService(UserCenterService::class.java)
                            ?.getUserType(requireActivity()),
                    )
                )
            },
            rightClick = {
                openGalleryPreview()
                StatisticsDispatcher.getInstance().logEventWithParams(
                    "80005",
                    "1004",
                    hashMapOf(
                        "key1" to "allfilter",
                        "key2" to Axis.getService(UserCenterService::class.java)
                            ?.getUserType(requireActivity()),
                    )
                )
            },
        ).show()
    }

    /**
     * Opens the crop-enabled picker with the "preview" tag and a fresh crop callback. It does
     * nothing when the fragment is detached.
     */
    private fun openGalleryPreview() {
        activity ?: return
        StatisticsDispatcher
            .getInstance()
            .logEventWithParams("20003", "1001", hashMapOf("key1" to "Banner"))
        val galleryConfig = GalleryConfig.Builder()
            .isCrop(true)
            .crop(WeakWrapperGalleryCropCallback(this@FilmAlbumFragment))
            .build()
        GalleryPicker.getInstance()
            .setConfig(galleryConfig)
            .launchPicker(requireActivity(), "preview")
    }

    /**
     * Same picker as the preview path, but it logs the film tip and passes the view model's
     * filmTip as the launch tag.
     */
    private fun openGalleryForFilm() {
        activity ?: return
        StatisticsDispatcher
            .getInstance()
            .logEventWithParams(
                "20002",
                "1001",
                hashMapOf("key1" to filmPhotoBean?.film?.tip!!)
            )
        val galleryConfig = GalleryConfig.Builder()
            .isCrop(true)
            .crop(WeakWrapperGalleryCropCallback(this@FilmAlbumFragment))
            .build()
        GalleryPicker.getInstance()
            .setConfig(galleryConfig)
            .launchPicker(requireActivity(), viewModel?.filmTip ?: "")
    }

    /**
     * A download is needed only when the film has a non-blank zip URL and the local directory
     * check fails. Otherwise the gallery opens straight away.
     */
    private fun downloadFilmIfNeeded(film: Film) {
        val needDownload =
            !film.ofZipUrl.isBlank() && !FilmZipManager.localFilmOfDirCheck(film)
        if (needDownload) {
            val progress = Axis.getService(CommonService::class.java)
                ?.getLoadingDialog(requireActivity())?.apply { show() }
            FilmZipManager.downloadAndUnZip(film, object : FilmDownloadZipListener {
                // Progress is ignored; the loading dialog stays until one of the callbacks below
                // dismisses it.
                override fun onDownloadProgress(film: Film, progress: Int) {

                }

                // The gallery opens from download success. The unzip and failure callbacks only
                // dismiss the dialog.
                override fun onDownloadSuccess(film: Film) {
                    progress?.dismiss()
                    openGalleryForFilm()
                }

                override fun onDownloadFail(film: Film, reason: String?) {
                    progress?.dismiss()
                }

                override fun onUnZipSuccess(film: Film) {
                    progress?.dismiss()
                }

                override fun onUnZipFail(film: Film, reason: String?) {
                    progress?.dismiss()
                }

            })
        } else {
            openGalleryForFilm()
        }
    }

    /**
     * When hosted by AlbumActivity, adopts the activity's film listener as the scroll listener and
     * registers this fragment with the activity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as? AlbumActivity?)?.let {
            updateScrollListener(it.getFilmListener())
            it.setFilmFragment(this)
        }
    }


    override fun onInitListener() {
        super.onInitListener()
        // Uses the fragment as lifecycle owner, so beans stop arriving once it is destroyed.
        viewModel?.currentFilmLiveData?.observe(this, { bean ->
            onPhotoBeanChanged(bean)
        })
    }

    /**
     * 胶卷相册内容发生变化
     */
    private fun onPhotoBeanChanged(bean: FilmPhotoBean) {
        // Stored before branching, so both paths and later click handlers see the newest bean.
        filmPhotoBean = bean

        if (!initialized) {
            initialized = true
            initAlbumView(bean)
        } else {
            refreshPhotoList(bean)
        }
    }

    /**
     * 初始化相册列表
     */
    private fun initAlbumView(bean: FilmPhotoBean) {
        // The count is kept to detect growth in refreshPhotoList.
        photoCount = bean.photos?.size ?: 0
        // The tip is checked first: polaroid or tear films get the polaroid adapter whatever their
        // album style.
        val tip = bean.film?.tip

        val alumAdapter = if (FilmUtil.isPolaroid(tip) || FilmUtil.isTear(tip)) {
            FilmPolaroidItemAdapter(bean)
        } else {
            // A null or unlisted album style falls through to the roll adapter.
            when (bean.film?.albumStyle) {
                AlbumStyle.STYLE_XPAN -> FilmAlbumXPanItemAdapter(bean)

                AlbumStyle.STYLE_135_BORDER -> FilmAlbumBaseItemAdapter.Builder
                    .createSpecial(bean)
                    .build()

                AlbumStyle.STYLE_120 -> FilmAlbumBaseItemAdapter.Builder
                    .create120(bean)
                    .build()

                AlbumStyle.STYLE_IMAX67 -> FilmAlbumBaseItemAdapter.Builder
                    .createImax67(bean)
                    .build()

                AlbumStyle.STYLE_KDCHROME -> FilmAlbumBaseItemAdapter.Builder
                    .createCompact(bean)
                    .build()
                else -> FilmAlbumBaseItemAdapter.Builder
                    .createRoll(bean)
                    .build()
            }
        }


        // headerView and recyclerView come from the base class, and they are set here only once
        // the first bean has arrived.
        headerView = background

        recyclerView = recycler_view

        // Polaroid and XPan adapters use two columns; every other adapter uses three.
        val layoutManager = if (alumAdapter is FilmPolaroidItemAdapter
            || alumAdapter is FilmAlbumXPanItemAdapter
        ) {
            GridLayoutManager(requireContext(), 2)
        } else {
            GridLayoutManager(requireContext(), 3)
        }
        recyclerView!!.adapter = alumAdapter
        recyclerView!!.layoutManager = layoutManager

        // 禁用默认的条目变化动画
        (recyclerView!!.itemAnimator as SimpleItemAnimator).run {
            // List updates go through notifyDataSetChanged in refreshPhotoList, so this keeps
            // every rebind from running a change animation.
            supportsChangeAnimations = false
        }

        // Pushes the list below the status bar.
        StatusBarUtils.addTopMargin(recyclerView!!)

        // The adapter's item alpha is passed as an Int, so any fractional part is dropped.
        scrollListener?.onItemFocused(alumAdapter.getItemAlpha().toInt())

        // Fills the new adapter right away. photoCount was just set to this bean's size, so the
        // first refresh never counts as growth.
        refreshPhotoList(bean)

        alumAdapter.setOnEventListener(object : AlbumItemBaseAdapter.AlbumItemListener {
            override fun onItemClick(itemView: View, position: Int) {
                // The add path runs the permission check, then the film usability check, in a
                // coroutine. If the user center service is missing, the coroutine stops before any
                // dialog or download.
                if (position == -1) {   // 增加照片
                    filmPhotoBean?.film ?: return
                    activity ?: return
                    val film = filmPhotoBean!!.film!!
                    lifecycleScope.launch {
                        // 没有权限找系统去要
                        val permissionChecked: Boolean = Axis.getService(CommonService::class.java)
                            ?.requirePhotosAsync(requireActivity())
                            ?: false
                        // 检查当前胶卷是否可以使用
                        val usingFilmChecked: Boolean = Axis.getService(UserCenterService::class.java)
                            ?.checkBeforeUsingFilm(requireActivity(), film)
                            ?: return@launch
                        if (permissionChecked && usingFilmChecked) {
                            if (canSelectFilm()) {
                                showSubscriptionDialog(film = film)
                                // Marked only on the dialog path, not when the flow goes straight
                                // to the download.
                                AppPreferences.instance.markShowAllFilmInputDialogToday()
                            } else {
                                downloadFilmIfNeeded(film = film)
                            }
                        }
                    }
                    // Keeps the add-photo item from falling through to the large-image preview.
                    return
                }

                registerRecyclerView()

                // 显示大图
                val images = toImages(alumAdapter.getPhotos())
                if (!images.isNullOrEmpty() && activity != null) {
                    // Passes the fragment's hashCode, the tapped item's image view, and a flag
                    // that is false only for STYLE_120 albums.
                    ImageActivity.start(
                        activity!!, images, position,
                        ImagePreviewType.ALBUM,
                        this@FilmAlbumFragment.hashCode(),
                        itemView.findViewById<ImageView>(R.id.image),
                        bean.film?.albumStyle != AlbumStyle.STYLE_120
                    )
                }
            }

            // The three callbacks below forward to differently named scroll listener methods; keep
            // that mapping if the listener changes.
            override fun onSelectAllClick() {
                scrollListener?.onSelectionCleared()
            }

            override fun onSelectModeChanged() {
                scrollListener?.onAllChosen()
            }

            override fun onMoreClick() {
                scrollListener?.onChooseExited()
            }

            override fun onPhotoPreview(photo: Photo) {
                // Selection toggles only while the adapter reports a position above zero.
                if (alumAdapter.getPosition() > 0) {
                    photoSelectAdapter?.toggleSelection(photo)
                }
            }
        })

        // Reports the count now. refreshPhotoList reports again once its coroutine runs.
        scrollListener?.onPositionChanged(photoCount)
    }

    /**
     * 刷新 photo list
     */
    private fun refreshPhotoList(bean: FilmPhotoBean) {
        // Returns until initAlbumView has attached an adapter; such early beans are stored only in
        // filmPhotoBean.
        recyclerView ?: return
        recyclerView!!.adapter ?: return
        // Runs in a coroutine because checkVipProVisible suspends; the list update itself happens
        // on the lifecycle scope's main dispatcher.
        lifecycleScope.launch {
            val adapter = recyclerView!!.adapter as AlbumItemBaseAdapter

            val photos = if (bean.photos.isNullOrEmpty()) {
                ArrayList()
            } else {
                // Sliding is turned on only when the list grew during an import. Example:
                // photoCount 4, a new bean with 6 photos and importing true calls
                // setSliding(true). Without importing, nothing changes.
                if (photoCount < bean.photos!!.size && importing) {
                    adapter.setSliding(true)
                }
                bean.photos!!
            }
            // Cleared on every refresh, so only the first bean after startImport can trigger
            // sliding.
            importing = false

            // The adapter gets its own mutable copy instead of the bean's list.
            adapter.setData(photos.toMutableList())
            adapter.notifyDataSetChanged()

            checkVipProVisible()

            // Updated after the growth check so that the next refresh compares against this size.
            photoCount = photos.size
            scrollListener?.onPositionChanged(photoCount)

            LogUtils.i("${bean.film?.tip}胶卷相册页, 照片数:${bean.photos?.size ?: 0}")
        }

    }

    /**
     * 开始导入照片
     */
    fun startImport() {
        // Set before the reload so the bean the reload produces is treated as an import.
        importing = true
        requestFilmPhotos(false)

        // Both the activity refresh and the stats log below are skipped when detached, but the
        // reload has already been requested.
        activity ?: return
        (activity as AlbumActivity).refreshPhotoFragment()

        StatisticsDispatcher.getInstance().logEventWithParams(
            "99001", "1001",
            hashMapOf("key1" to filmPhotoBean?.film?.tip, "key2" to "Import")
        )
    }

    /**
     * 显示选择栏
     */
    fun showSelectLayout() {
        view?.findViewById<ConstraintLayout>(R.id.select_layout)?.visibility = View.VISIBLE
    }

    /**
     * 隐藏选择栏并清空已选照片
     */
    fun hideSelectLayout() {
        // Hides the bar, clears the selection, and resets the count text to zero and the print
        // button to disabled.
        view?.findViewById<ConstraintLayout>(R.id.select_layout)?.visibility = View.GONE

        photoSelectAdapter?.clearSelection()

        view?.findViewById<FimoTextView>(R.id.tv_select_count)?.text =
            getString(R.string.common_select_and_max_count, 0, maxSelectCount)

        view?.findViewById<FimoButton>(R.id.btn_print)?.isEnabled = false
    }

    /**
     * 请求胶卷照片
     */
    fun requestFilmPhotos(refreshOnly: Boolean?) {
        viewModel?.reloadData()
    }

    /**
     * 检查当前胶卷是否可以使用, 并据此刷新列表的遮罩
     */
    suspend fun checkVipProVisible() {
        // The film check runs on the IO dispatcher with false as its last argument, and the
        // overlay change goes back to Main. A missing bean, film or service leaves the overlay as
        // it is.
        withContext(Dispatchers.IO) {
            val bean = filmPhotoBean ?: return@withContext
            val film = bean.film ?: return@withContext
            val allowed = Axis.getService(UserCenterService::class.java)
                ?.checkBeforeUsingFilm(requireActivity(), film, false)
                ?: return@withContext
            withContext(Dispatchers.Main) {
                // An allowed film hides the overlay, and a disallowed one shows it.
                if (allowed) {
                    clearFilmSelection()
                } else {
                    refreshAdapterSelection()
                }
            }
        }
    }

    fun clearFilmSelection() {
        // Does nothing unless the current adapter implements FilmSelectAdapter; the same holds for
        // refreshAdapterSelection.
        recyclerView?.adapter?.let { (it as? FilmSelectAdapter)?.hideOverlay() }
    }

    fun refreshAdapterSelection() {
        recyclerView?.adapter?.let { (it as? FilmSelectAdapter)?.showOverlay() }
    }

    /**
     * Needs a context, and every view lookup is null-safe, so a missing view leaves the strip
     * unwired without throwing.
     */
    private fun initSelectList() {
        context ?: return
        photoSelectAdapter = PhotoSelectAdapter(object : PhotoSelectAdapter.SelectionListener {
            // The count comes from the select adapter's item count. Example: two selected photos
            // give the text 2 of maxSelectCount and enable print, while zero disables it.
            override fun onSelectionChanged(photo: Photo, added: Boolean) {
                // 更新选择数量显示
                view?.findViewById<FimoTextView>(R.id.tv_select_count)?.text =
                    getString(
                        R.string.common_select_and_max_count,
                        photoSelectAdapter?.itemCount ?: 0,
                        maxSelectCount
                    )

                // 更新打印按钮状态
                view?.findViewById<FimoButton>(R.id.btn_print)?.isEnabled = (photoSelectAdapter?.itemCount ?: 0) > 0

                // 如果是选中操作，更新照片
                if (added) {
                    // Only additions update the photo; removals only refresh the count and the
                    // button.
                    updatePhoto(photo)
                }
            }

            // Same count and button update as above, then scrolls the strip 100dp to the right.
            override fun onSelectionDone() {
                // 更新选择数量显示
                view?.findViewById<FimoTextView>(R.id.tv_select_count)?.text =
                    getString(
                        R.string.common_select_and_max_count,
                        photoSelectAdapter?.itemCount ?: 0,
                        maxSelectCount
                    )

                // 更新打印按钮状态
                view?.findViewById<FimoButton>(R.id.btn_print)?.isEnabled = (photoSelectAdapter?.itemCount ?: 0) > 0

                // 已选列表向后滚动一段距离
                view?.findViewById<RecyclerView>(R.id.rv_select)
                    ?.smoothScrollBy(ScreenUtils.dpToPx(100f), 0)
            }
        })

        // Keeps the default divider when the drawable resource cannot be loaded.
        val divider = DividerItemDecoration(context, DividerItemDecoration.HORIZONTAL)
        ResourcesCompat.getDrawable(resources, R.drawable.album_divider_6, null)
            ?.let { divider.setDrawable(it) }

        // Horizontal strip holding the selected photos.
        view?.findViewById<RecyclerView>(R.id.rv_select)?.run {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            addItemDecoration(divider)
            adapter = photoSelectAdapter
        }

        view?.findViewById<FimoTextView>(R.id.tv_note)?.text =
            getString(R.string.album_max_photo_select, maxSelectCount)

        // Wired once here; onPrintClicked reads the current film and selection at click time.
        view?.findViewById<FimoButton>(R.id.btn_print)?.setOnClickListener {
            onPrintClicked(it)
        }
    }

    /**
     * Does nothing when the host is not AlbumActivity or when the film or the select adapter is
     * missing; otherwise the film and the selected photos go to printLordeVo.
     */
    private fun onPrintClicked(view: View) {
        val activity = activity as? AlbumActivity
        activity?.printLordeVo(filmPhotoBean?.film ?: return, photoSelectAdapter?.selectedPhotos ?: return)
    }

}
