/*
 * Shows the current film's video filter tasks in a three-column grid and starts the Flutter video
 * picker or the preview for a chosen task. The first value from the view model's
 * currentFilmLiveData triggers loadData. loadData fetches the task list, reverses it and queues a
 * negative image for each task, then builds the grid the first time or passes the new list to the
 * existing adapter. Tapping cell 0 goes through a permission check, a try-original or VIP gate,
 * and a filter zip download before the picker opens. Any other cell downloads the zip if needed
 * and opens the preview of task position − 1. A weakly held task listener is registered once the
 * grid is built and unregistered in onDestroyView; it reloads the list, updates single cells and
 * copies finished videos to the gallery.
 */
package com.pririvia.camera.album.ui.fragment

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.album.R
import com.pririvia.camera.album.adapter.FilmVideoAdapter
import com.pririvia.camera.album.app.BaseAlbumFragment
import com.pririvia.camera.album.ui.activity.AlbumActivity
import com.pririvia.camera.base.util.AppCacheFileUtils
import com.pririvia.camera.base.util.CoroutineScopeKit
import com.pririvia.camera.common.api.CommonService
import com.pririvia.camera.data.api.DownloadListener
import com.pririvia.camera.data.api.VideoFilterDownloadManager
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.FilmPhotoBean
import com.pririvia.camera.renderpicture.api.RenderPictureService
import com.pririvia.camera.usecenter.api.UserCenterService
import com.pririvia.camera.usecenter.api.bean.PurchaseResult
import com.pririvia.flutter.api.IVideoFlutterService
import com.pririvia.flutter.api.listener.IVideoTaskListListener
import com.pririvia.flutter.api.listener.IVideoTaskListener
import com.pririvia.flutter.api.pojo.FlutterFilmEffect
import com.pririvia.flutter.imp.VideoFilterData
import com.pririvia.flutter.imp.VideoFilterTask
import app.album.film.FilmSizeCalc
import app.device.AppPreferences
import app.device.VideoUtils
import ui.toast.FimoToast as AppToast
import app.camera.filter.model.TryOriginalState
import app.camera.util.ScreenUtils
import app.camera.util.StatusBarUtils
import app.stats.StatisticsDispatcher
import java.io.File
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.athena.core.axis.Axis

class VideoFagment : BaseAlbumFragment() {
    /**
     * Set from currentFilmLiveData and read by the adapter, the preview and picker calls, negative
     * rendering and statistics; most paths log and stop when it or its film is null.
     */
    private var filmPhotoBean: FilmPhotoBean? = null
    /**
     * Top padding in pixels, derived in updatePadding from the film width minus 10dp.
     */
    private var topPadding = 0f
    /**
     * The recycler view's padding from the layout, captured in initAlbumView so updatePadding
     * keeps it when it rewrites the top padding.
     */
    private var bottomPadding = 0
    /**
     * Makes only the first LiveData emission call loadData; later emissions just replace
     * filmPhotoBean, and later reloads come from WeakVideoTaskListener.
     */
    private var dataLoaded = false
    /**
     * Kept so onDestroyView can unregister the same instance that initAlbumView registered.
     */
    private var taskListener: WeakVideoTaskListener? = null
    /**
     * Replaced by each loadData result, in reversed order; openFlutterVideoPreview indexes it with
     * adapter position − 1.
     */
    private var videoTasks: ArrayList<VideoFilterTask>? = ArrayList()

    companion object {
        private const val TAG = "VideoFragment"
    }

    override fun getLayoutId(): Int {
        return R.layout.album_video_fragment
    }

    /**
     * Folder for the negative PNGs that prepareNegative names after each task id.
     */
    val effectCacheDir: File = AppCacheFileUtils.getCacheDir("effect_photo")

    /**
     * Does nothing if the fragment has no view yet or the layout has no background view.
     */
    fun hideBackground() {
        val background: View? = getView()?.findViewById(R.id.background)
        background?.setVisibility(View.GONE)
    }

    /**
     * Top padding is film width − 10dp + status bar height, and the bottom keeps bottomPadding;
     * e.g. a 300px film, 10dp = 30px and a 72px status bar give 342px. A null rv falls back to the
     * recyclerView field.
     */
    fun updatePadding(rv: RecyclerView?) {
        topPadding = FilmSizeCalc.getFilmWidth(viewModel?.currentFilmPhoto?.film) - ScreenUtils.dpToPx(
            10.0f
        )
        val mRecyclerView = rv ?: recyclerView
        mRecyclerView?.setPadding(
            0,
            (topPadding + StatusBarUtils.getStatusBarHeight()).toInt(), 0, bottomPadding
        )
    }

    /**
     * Runs only while recyclerView is null, so normally once per view. If filmPhotoBean or context
     * is null, no adapter is created and the grid gets no adapter or click listener, but the task
     * listener is still registered.
     */
    private fun initAlbumView() {
        val adapter = filmPhotoBean?.let { it1 ->
            context?.let { FilmVideoAdapter(it, videoTasks, it1) }
        }
        headerView = findViewById(R.id.background)
        recyclerView = findViewById(R.id.recycler_view)
        // Throws if the layout has no recycler_view; the value is read again from the same view
        // just below.
        bottomPadding = recyclerView!!.paddingBottom
        val layoutManager =
            GridLayoutManager(this.requireContext(), 3)

        findViewById<RecyclerView>(R.id.recycler_view)?.let {
            bottomPadding = it.paddingBottom
            it.adapter = adapter
            it.layoutManager = layoutManager
            (it.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            updatePadding(it)
        }
        adapter?.setListener(object : FilmVideoAdapter.OnVideoActionListener {
            override fun onPreviewRequested(view: View, position: Int) {
                if (position == 0) {
                    // first cell: pick a new video
                    CoroutineScopeKit.launchOn(
                        lifecycleScope,
                        Dispatchers.Main
                    ) {
                        // If photo permission is not granted, tryOpenVideoPreview is still called;
                        // openFlutterVideoPick checks permission again, so no picker opens.
                        if (Axis.getService(CommonService::class.java)
                                ?.requirePhotosAsync(requireActivity()) == true
                        ) {
                            // If the try-original prompt was dismissed, it is marked checked and
                            // the picker opens with the default start value 10, skipping the VIP
                            // check.
                            if (TryOriginalState.isTryOriginalDismissed(12)) {
                                TryOriginalState.markTryOriginalChecked(12)
                                tryOpenVideoPreview()
                                return@launchOn
                            }
                            if (Axis.getService(UserCenterService::class.java)?.isVIP != true) {
                                // not a VIP: start the subscription flow
                                CoroutineScope(Dispatchers.Main.immediate).launch {
                                    try {
                                        LogUtils.i("在视频导入页点击订阅 VIP 按钮")
                                        val userCenterService =
                                            Axis.getService(UserCenterService::class.java)
                                                ?: return@launch
                                        val subscriptionManager = userCenterService.subscriptionManager
                                            ?: return@launch

                                        // Only a SUCCESS result marks the state, opens the picker
                                        // with start value 1 instead of 10 and logs the purchase
                                        // event with the user type; other results end silently.
                                        if (subscriptionManager.subscribePay(activity!!, 12, true).status == PurchaseResult.State.SUCCESS) {
                                            TryOriginalState.markTryOriginalChecked(12)
                                            tryOpenVideoPreview(1)

                                            val type = Axis.getService(UserCenterService::class.java)?.getUserType(requireActivity())
                                            StatisticsDispatcher.getInstance().logEventWithParams("80006", "1002",
                                                hashMapOf(
                                                    "key1" to "try",
                                                    "key2" to type))
                                        }
                                    } catch (e: Exception) {
                                        LogUtils.d("订阅失败", e)
                                    }
                                }
                            } else {
                                tryOpenVideoPreview()
                            }
                        } else {
                            tryOpenVideoPreview()
                        }
                    }
                } else {
                    // Cells after the first are existing tasks; openFlutterVideoPreview turns the
                    // position into videoTasks index position − 1.
                    filmPhotoBean?.film?.let { film ->
                        ensureFilterAndPreview(film, position)
                    } ?: run {
                        LogUtils.i(TAG, "filmInUse?.film error")
                    }
                }
            }

            // The adapter's selection events are forwarded to scrollListener; nothing happens when
            // it is null.
            override fun onAllSelected() {
                scrollListener?.onAllChosen()
            }

            override fun onSelectionChanged() {
                scrollListener?.onSelectionCleared()
            }

            override fun onSelectModeStarted() {
                scrollListener?.onChooseExited()
            }

            override fun onVideoToggled(video: VideoFilterTask) {
            }

            // Retries a task: the film's tip and zip path are resolved (the path on the IO
            // dispatcher), retry is passed the task id, and registerRecyclerView then runs. It
            // stops early if the tip or the path is null.
            override fun onVideoOpened(itemView: View, videoFilterTask: VideoFilterTask) {
                lifecycleScope.launch {
                    // The variable named film holds the film's tip, which FlutterFilmEffect takes
                    // as its first argument.
                    val film = filmPhotoBean?.film?.tip
                    if (film == null) {
                        LogUtils.i(TAG, "openFlutterVideoPreview film tip:null")
                        return@launch
                    }
                    val localZipPath = withContext(Dispatchers.IO) {
                        resolveLocalZipPath(filmPhotoBean!!.film!!)
                    }
                    if (localZipPath == null) {
                        LogUtils.i(TAG, "openFlutterVideoPreview effectZipPath:null")
                        return@launch
                    }
                    LogUtils.i(TAG, "openFlutterVideoPick effectZipPath:$localZipPath")
                    context?.let {
                        val retry = Axis.getService(
                            IVideoFlutterService::class.java
                        )?.andCallFlutterAPI()?.retry(
                            it,
                            FlutterFilmEffect(film, videoFilterTask.taskId, localZipPath)
                        )
                        LogUtils.i(TAG, "task retry success:$retry")
                    }
                    registerRecyclerView()
                }
            }
        })
        // Registered only after the adapter is set up, so the task callbacks find a
        // FilmVideoAdapter on recyclerView.
        taskListener = WeakVideoTaskListener(this)
        Axis.getService(IVideoFlutterService::class.java)?.videoTaskListenerManager()
            ?.registerListener(taskListener!!)
    }

    /**
     * Gives a task without one a fixed negative path, Video_Negative_<taskId>.png in
     * effectCacheDir; task id abc gives Video_Negative_abc.png. Rendering is started in the
     * background and not awaited, so the path exists before the file does.
     */
    private fun prepareNegative(task: VideoFilterTask) {
        if (TextUtils.isEmpty(task.negativePath)) {
            task.negativePath = effectCacheDir.absolutePath + File.separator + "Video_Negative_${task.taskId}.png"
            CoroutineScope(Dispatchers.IO).async {
                // A file already written for the same task id is reused and not rendered again.
                if (File(task.negativePath).exists()) return@async

                task.thumbPath?.let { path ->
                    task.taskId?.let { id ->
                        Axis.getService(RenderPictureService::class.java)
                            ?.makeVideoNegative(
                                path,
                                id,
                                filmPhotoBean
                            )
                    }
                }
            }
        }
    }

    override fun onInitData(savedInstanceState: Bundle?) {
        super.onInitData(savedInstanceState)
    }

    override fun onInitListener() {
        super.onInitListener()
        // Observes with the fragment as owner, so updates stop when it is destroyed.
        viewModel?.currentFilmLiveData?.observe(this, Observer {
            filmPhotoBean = it
            if (!dataLoaded) {
                dataLoaded = true
                loadData()
            }
        })
    }

    /**
     * Called on the first film emission and again on each task submit or deletion. It asks the
     * view model for the tasks of the current film's tip, passing empty strings for the task id
     * and zip path.
     */
    fun loadData() {
        lifecycleScope.launch {
            context?.let {
                viewModel?.loadTaskList(
                    it,
                    FlutterFilmEffect(
                        filmPhotoBean?.film?.tip,
                        "",
                        ""
                    ),
                    object : IVideoTaskListListener {
                        override fun videoTaskList(videoData: VideoFilterData) {
                            videoTasks = videoData.data
                            // The list is reversed in place before it is shown and indexed.
                            videoTasks?.reverse()
                            videoTasks?.forEach {
                                prepareNegative(it)
                            }
                            // The first result builds the grid; later ones only hand the new list
                            // to the existing adapter.
                            if (recyclerView == null) {
                                initAlbumView()
                            } else {
                                findViewById<RecyclerView>(R.id.recycler_view)?.let {
                                    val adapter = it.adapter as FilmVideoAdapter
                                    videoTasks?.let { tasks -> adapter.setVideos(tasks) }
                                }
                            }
                        }

                    }
                )
            }
        }
    }

    /**
     * Despite its name, this opens the picker for a new video: it prepares the filter through
     * ensureFilterAndPick and logs event 20007 with the tip, or an empty string.
     */
    private fun tryOpenVideoPreview(
        videoPickStart: Int? = 10
    ) {
        if (filmPhotoBean?.film != null) {
            ensureFilterAndPick(filmPhotoBean?.film!!, 0, videoPickStart)
            StatisticsDispatcher.getInstance().logEventWithParams(
                "20007",
                "1002",
                hashMapOf(
                    "key1" to (filmPhotoBean?.film!!.tip ?: "")
                )
            )
        } else {
            LogUtils.i(TAG, "tryOpenVideoPreview filmInUse?.film error")
        }
    }

    /**
     * Checks photo permission again and passes the tip, an empty task id, the local zip path and
     * the start value to videoPick.
     */
    private fun openFlutterVideoPick(
        videoPickStart: Int? = 10
    ) {
        lifecycleScope.launch {
            if (Axis.getService(CommonService::class.java)
                    ?.requirePhotosAsync(requireActivity()) == true
            ) {
                val film = filmPhotoBean?.film?.tip
                if (film == null) {
                    LogUtils.i(TAG, "openFlutterVideoPick film tip:null")
                    return@launch
                }
                val localZipPath = resolveLocalZipPath(filmPhotoBean!!.film!!)
                LogUtils.i(TAG, "openFlutterVideoPick effectZipPath:$localZipPath")
                context?.let {
                    Axis.getService(
                        IVideoFlutterService::class.java
                    )?.andCallFlutterAPI()?.videoPick(
                        it,
                        FlutterFilmEffect(film, "", localZipPath, videoPickStart)
                    )
                }
            }
        }
    }

    /**
     * A blank zip URL shows a toast and stops. A zip that is not on disk is downloaded behind a
     * loading dialog, and the picker opens only after a successful download; a failed download
     * just closes the dialog.
     */
    private fun ensureFilterAndPick(film: Film, position: Int, videoPickStart: Int?) {
        if (film.videoFilterZipUrl.isBlank()) {
            AppToast.show("video filter error")
            LogUtils.i("视频滤镜配置错误：tip:${film.tip}, videoFilterZip:${film.videoFilterZipUrl}")
            return
        }

        if (!VideoFilterDownloadManager.localVideoFilterZipCheck(film)) {
            val loadingDialog =
                Axis.getService(CommonService::class.java)?.getLoadingDialog(requireActivity())
            loadingDialog?.show()
            VideoFilterDownloadManager.download(film, object : DownloadListener {
                override fun onDownloadSuccess(film: Film) {
                    loadingDialog?.dismiss()
                    openFlutterVideoPick(videoPickStart)
                }

                override fun onDownloadFail(film: Film, errorMsg: String?) {
                    loadingDialog?.dismiss()
                }

                override fun onDownloadProgress(film: Film, progress: Int) {
                }
            })
        } else {
            openFlutterVideoPick(videoPickStart)
        }
    }

    /**
     * Path of the downloaded filter zip for the film; callers treat null as not available.
     */
    private fun resolveLocalZipPath(film: Film): String? {
        return VideoFilterDownloadManager.localZipFileAbsPath(film)
    }

    /**
     * Same download gate as ensureFilterAndPick, but a successful download leads to the preview of
     * the tapped task.
     */
    private fun ensureFilterAndPreview(film: Film, position: Int) {
        if (film.videoFilterZipUrl.isBlank()) {
            AppToast.show("video filter error")
            LogUtils.i("tryOpenVideoPreview 视频滤镜配置错误：tip:${film.tip}, videoFilterZip:${film.videoFilterZipUrl}")
            return
        }

        if (!VideoFilterDownloadManager.localVideoFilterZipCheck(film)) {
            val loadingDialog =
                Axis.getService(CommonService::class.java)?.getLoadingDialog(requireActivity())
            loadingDialog?.show()
            VideoFilterDownloadManager.download(film, object : DownloadListener {
                override fun onDownloadSuccess(film: Film) {
                    loadingDialog?.dismiss()
                    openFlutterVideoPreview(position)
                }

                override fun onDownloadFail(film: Film, errorMsg: String?) {
                    loadingDialog?.dismiss()
                }

                override fun onDownloadProgress(film: Film, progress: Int) {
                }
            })
        } else {
            openFlutterVideoPreview(position)
        }
    }

    /**
     * Cell 0 is the pick cell, so adapter position 3 previews videoTasks[2]. registerRecyclerView
     * runs after the preview call, even when context is null.
     */
    private fun openFlutterVideoPreview(position: Int) {
        lifecycleScope.launch {
            val film = filmPhotoBean?.film?.tip
            if (film == null) {
                LogUtils.i(TAG, "openFlutterVideoPreview film tip:null")
                return@launch
            }
            val localZipPath = resolveLocalZipPath(filmPhotoBean!!.film!!)
            LogUtils.i(TAG, "openFlutterVideoPick effectZipPath:$localZipPath")
            context?.let { c ->
                Axis.getService(
                    IVideoFlutterService::class.java
                )?.andCallFlutterAPI()?.openVideoPreview(
                    c,
                    FlutterFilmEffect(film, videoTasks?.get(position - 1)?.taskId, localZipPath)
                )
            }
            registerRecyclerView()
        }
    }

    /**
     * Inside AlbumActivity, the fragment takes the activity's photoListener as its scroll listener
     * and stores itself as videoFragment.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as? AlbumActivity)?.let {
            updateScrollListener(it.photoListener)
            it.videoFragment = this
        }
    }

    /**
     * Unregisters the listener from initAlbumView; if the grid was never built, taskListener is
     * null and nothing is unregistered.
     */
    override fun onDestroyView() {
        LogUtils.i("VideoFragment onDestroyView")
        taskListener?.let {
            Axis.getService(IVideoFlutterService::class.java)?.videoTaskListenerManager()
                ?.unRegisterListener(it)
        }
        super.onDestroyView()
    }

    /**
     * Holds the fragment weakly so the listener manager does not keep it alive; every callback
     * reads the reference and does nothing if it has been cleared.
     */
    class WeakVideoTaskListener(frag: VideoFagment) : IVideoTaskListener {
        private val fragmentRef: WeakReference<VideoFagment> = WeakReference(frag)

        /**
         * A new task reloads the whole list, which rebuilds videoTasks and refreshes the adapter.
         */
        override fun onTaskSubmit() {
            val frag = fragmentRef.get()
            frag?.loadData()
        }

        override fun onTaskDelete(idList: List<String>) {

        }

        /**
         * Per-task progress: it returns if the fragment is gone or detached, prepares the task's
         * negative, optionally saves the result, and always refreshes the task's cell.
         */
        override fun onTaskUpdate(
            currTask: VideoFilterTask?,
            currIndex: Int,
            totalCount: Int
        ) {
            val frag = fragmentRef.get()
            if (frag == null || frag.isDetached) {
                return
            }
            val adapter = frag.recyclerView?.adapter as FilmVideoAdapter
            currTask?.let {
                frag.prepareNegative(it)
                // Saving to the gallery happens only when the save-local preference is on.
                if (AppPreferences.instance.isSaveLocal) {
                    it.taskState?.stateType?.let { st ->
                        // state 3: the rendered video is copied to the gallery
                        if (st == 3) {
                            // On the IO dispatcher it logs event 99001 with the tip, copies
                            // videoDstPath to a new .mp4 path, then inserts that copy into
                            // MediaStore with the progress total when progress is present.
                            CoroutineScope(Dispatchers.IO).async {
                                withContext(Dispatchers.IO) {
                                    StatisticsDispatcher.getInstance().logEventWithParams(
                                        "99001",
                                        "1001",
                                        hashMapOf(
                                            "key1" to frag.filmPhotoBean?.film?.tip,
                                            "key2" to "Video"
                                        )
                                    )
                                    val path = VideoUtils.getVideoPath(".mp4")
                                    VideoUtils.copyFile(File(it.videoDstPath!!).absolutePath, path)
                                    it.taskState!!.progress?.let { it1 ->
                                        VideoUtils.insertVideoToMediaStore(
                                            path,
                                            frag.requireContext(),
                                            it1.total
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
                adapter.updateVideo(it)
            }
        }

        override fun onTaskDownload(task: VideoFilterTask?) {

        }

        /**
         * A deletion reloads the list only while the fragment is still attached.
         */
        override fun onTaskDeleted() {
            val frag = fragmentRef.get()
            if (frag != null && !frag.isDetached) {
                frag.loadData()
            }
        }
    }

}
