/*
 * Shows the signed-in user's film shelf in a RecyclerView and lets the user long-press a film to
 * drag it into a portable panel of at most six films, or drag one back out of the panel. onCreate
 * must build the drag and header callbacks before the helpers and the recycler view that take
 * them, and must obtain the view model before observing it. The choose-mode LiveData links these
 * steps: drops put the page into choose mode, and leaving choose mode saves the panel's film tips
 * through the data source and syncs them to the network in the background. A user change or a
 * logout event reloads the page's data or closes it, and purchase restore runs on IO before
 * reporting its result back on Main.
 */
package com.pririvia.camera.person.view.personPage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.camera.util.RxBus
import app.camera.util.ScreenUtils
import app.camera.util.StatusBarUtils
import drag.callback.DragCallback
import drag.callback.ShowCallback
import drag.util.notifyChangedSafely
import drag.util.setTextSizeCompat
import app.person.film.DragController
import app.person.film.FilmItemHelper
import app.person.film.FilmPreferences
import app.person.film.ViewLayoutUtils
import person.drag.ChooseStatus
import person.drag.DragItemInfo
import person.drag.DragViewInfo
import person.drag.FilmWrapper
import person.drag.MotionEventInfo
import person.drag.PortableInfo
import app.person.restore.RestoreLoadingController
import film.grid.FilmGridLayout
import drag.animation.FadeAnimationController
import film.popup.FilmShowTypePopup
import app.portable.panel.PortablePanel
import ui.toast.FimoToast
import app.stats.StatisticsDispatcher
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.base.widget.FixLinearLayoutManager
import com.pririvia.camera.common.util.VibrateUtils
import com.pririvia.camera.data.api.DataService
import com.pririvia.camera.data.api.FilmUtil
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.ICommonViewModel
import com.pririvia.camera.film.api.FilmService
import com.pririvia.camera.netcenter.api.NetCenterService
import com.pririvia.camera.netcenter.api.bean.NetCenterException
import com.pririvia.camera.netcenter.api.bean.ProfileSampleGate
import com.pririvia.camera.netcenter.api.bean.UserSyncData
import com.pririvia.camera.ovo.api.OvoService
import com.pririvia.camera.person.EditLogoutEvent
import com.pririvia.camera.person.PersonPageFinishForLogoutEvent
import com.pririvia.camera.person.R
import com.pririvia.camera.person.constants.DragFromType
import com.pririvia.camera.person.constants.FilmRecommendStatus
import com.pririvia.camera.person.constants.FilmShelfStatus
import com.pririvia.camera.person.constants.FilmShowType
import com.pririvia.camera.person.constants.PortableControl
import com.pririvia.camera.person.data.PersonViewModel
import com.pririvia.camera.person.view.personPage.adapter.PersonPageAdapter
import com.pririvia.camera.person.widget.LongTouchRecycleView
import com.pririvia.camera.usecenter.api.UserCenterService
import com.pririvia.camera.usecenter.api.bean.User
import com.pririvia.camera.usecenter.app.FimoBaseUserActivity
import com.pririvia.camera.web.api.WebService
import io.reactivex.rxjava3.disposables.Disposable
import kotlinx.android.synthetic.main.person_activity_main.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.athena.annotation.MessageBinding
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

@Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS", "UNCHECKED_CAST")
class PersonPageActivity : FimoBaseUserActivity() {


    /**
     * DIM_ALPHA is the alpha given to header controls while choose mode is on, and to the
     * film-type chip if it appears then.
     */
    companion object {
        private const val DIM_ALPHA = 0.3f
        /**
         * The page is opened from a caller's Activity context with an explicit intent and no
         * extras.
         */
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, PersonPageActivity::class.java))
        }
    }

    override fun getLayoutId(): Int = R.layout.person_activity_main

    override fun onLayoutReady() {
    }

    /**
     * 订阅接口
     */
    private var tryFilmSubscription: Disposable? = null
    /**
     * Both subscriptions are disposed in onDestroy, and each one finishes this page when its RxBus
     * key fires.
     */
    private var useFilmSubscription: Disposable? = null
    /**
     * 数据是否加载完成
     */
    private var isDataLoaded = false

    /**
     * 当前是否 vip
     */
    var isVip = false
        /**
         * Written only by refreshUser; it picks the header height, whether a film may be dragged,
         * which cover image is shown and whether the panel accepts drags.
         */
        private set

    /**
     * When this is null the restore button stays hidden, both at bind time and whenever the list
     * scrolls back above the header.
     */
    private var sampleGate: ProfileSampleGate? = null

    /**
     * 适配器
     */
    private var adapter: PersonPageAdapter? = null

    /**
     * 公共数据源
     */
    private var dataSource: ICommonViewModel? = null

    /**
     * 视图模型
     */
    private var viewModel: PersonViewModel? = null

    /**
     * 拖拽视图辅助工具
     */
    private var dragViewHelper: DragController? = null

    /**
     * 便携卡片区域辅助工具
     */
    private var portableHelper: PortablePanel? = null

    /**
     * 引导面板辅助工具
     */
    private var guideHelper: FadeAnimationController? = null

    /**
     * 影卷布局辅助工具
     */
    private var recyclerHelper: FilmGridLayout? = null

    /**
     * 显示类型辅助工具
     */
    private var filmTypeHelper: FilmShowTypePopup? = null

    /**
     * 选中状态数据
     */
    private var chooseStatusData: MutableLiveData<ChooseStatus>? = null

    /**
     * Created in initListener; initHelpers and initRecyclerView both read it, so initListener has
     * to run first.
     */
    private var portableCallback: DragCallback? = null

    /**
     * Also created in initListener; initRecyclerView returns early if it is still null.
     */
    private var headerListener: ShowCallback? = null

    private var vipHeaderHeight: Int = ScreenUtils.dpToPx(130f)
    private var normalHeaderHeight: Int = ScreenUtils.dpToPx(252f)
    /**
     * Scroll distance past which the film-type chip replaces the restore button in the top bar.
     */
    private val headerHeight: Int
        get() = if (isVip) this.vipHeaderHeight else this.normalHeaderHeight
    /**
     * Recomputed on every scroll event and passed to FilmGridLayout so that touch points map to
     * the right item.
     */
    private var scrollOffset: Int = 0

    /**
     * Owns the restore loading dialog; its activity reference is cleared in onDestroy.
     */
    private val purchaseBinder = RestoreLoadingController(this)

    /**
     * Set to false on logout so that onDestroy does not save the panel's expanded state.
     */
    private var releasePortableOnDestroy: Boolean = true

    /**
     * Fixed item heights that computeScrollOffset adds up for items that have scrolled off the
     * top.
     */
    private val vipFirstItemHeight: Int = ScreenUtils.dpToPx(154f)
    private val firstItemHeight: Int = ScreenUtils.dpToPx(122f)
    private val secondItemHeight: Int = ScreenUtils.dpToPx(61f)
    private val regularItemHeight: Int = ScreenUtils.dpToPx(149f)
    /**
     * If either callback is missing, the adapter is created but the method returns before binding
     * the restore button, layout manager, touch and scroll listeners.
     */
    private fun initRecyclerView() {
        adapter = PersonPageAdapter(this)
        adapter?.setDragListener(portableCallback ?: return)
        adapter?.setPageListener(headerListener ?: return)
        bindRestoreButton()
        recycler_view?.layoutManager = FixLinearLayoutManager(this)
        recycler_view?.adapter = this.adapter

        // pendingFilm and dragIndex carry an accepted long-press through to the touch end; -1 and
        // null mean no drag is in progress.
        recycler_view?.setListener(object : LongTouchRecycleView.TouchGestureListener {
            var pendingFilm: FilmWrapper? = null
            var dragIndex = -1
            override fun onLongPress(ev: MotionEvent): Boolean {
                // A position of -1 means the touch did not land on a film item.
                val position = recyclerHelper?.indexAtTouch(ev, scrollOffset) ?: -1
                if (position == -1) return false
                val model = viewModel?.filmListLiveData?.value ?: return false
                val film = model[position]
                VibrateUtils.getInstance().vibrate(VibrateUtils.VibrateType.VibratePersonPageFilmDrag)
                // Choose mode is entered before the portability check, so a long-press on a film
                // that cannot be dragged still switches the page into choose mode.
                portableCallback?.onDrop(film, DragFromType.PAGE)
                // 强制刷新 清扫标记
                adapter?.notifyDataSetChanged()
                if (!film.isPortableAllowed(isSelf = isVip)) return false
                val centerX = recyclerHelper?.calcItemX(position, ev) ?: return false
                val centerY = recyclerHelper?.calcItemY(position, ev, scrollOffset) ?: return false
                // A value of -1f from either coordinate helper means the item's centre could not
                // be found.
                if (centerX == -1f || centerY == -1f) return false
                val motion = MotionEventInfo(ev.rawX, ev.rawY, centerX, centerY)
                val maxHeight = recyclerHelper?.calcItemMaxOffset(film) ?: return false
                val width = recyclerHelper?.itemWidth(film) ?: return false
                val viewSize = DragViewInfo(width, maxHeight)
                // canDrop refuses while the drag view is already showing, and in that case any
                // half-set drag state is cleared.
                if (portableCallback?.canDrop(DragItemInfo(film, viewSize, motion)) != true) {
                    dragIndex = -1
                    pendingFilm = null
                    return false
                }
                dragIndex = position
                pendingFilm = film
                // The item is expanded while it is being dragged and collapsed again in
                // onTouchEnd.
                pendingFilm?.isExpanded = true
                adapter?.notifyChangedSafely(position)
                return true
            }

            override fun onTouchMove(ev: MotionEvent) {
                portableCallback?.onTouchMove(ev)
            }

            // Does nothing unless onLongPress accepted the drag; otherwise it collapses the film
            // and hands the drop to onTouchDrag as coming from the page.
            override fun onTouchEnd(ev: MotionEvent) {
                val pendingFilm = pendingFilm ?: return
                pendingFilm.isExpanded = false
                if (dragIndex != -1) {
                    portableCallback?.onTouchDrag(ev, pendingFilm, DragFromType.PAGE, dragIndex)
                    dragIndex = -1
                    this.pendingFilm = null
                }
            }

            override fun onSingleTap(ev: MotionEvent) {
                val position = recyclerHelper?.indexAtTouch(ev, scrollOffset) ?: -1
                if (position == -1) return
                val model = viewModel?.filmListLiveData?.value ?: return
                val film = model[position]
                val isChoosing = chooseStatusData?.value?.isChoosingFlag ?: false
                // The shelf status depends on choose mode and VIP state: NORMAL opens a detail
                // screen, and both SEL_ states leave choose mode.
                when (film.getShelfStatus(isChoosing, isVip)) {
                    FilmShelfStatus.NORMAL -> {
                        // Polaroid and tear films open a web view at their detail URL; all other
                        // films open the native film detail screen.
                        if (FilmUtil.isPolaroid(film.film.tip) || FilmUtil.isTear(film.film.tip)) {
                            val service = Axis.getService(WebService::class.java) ?: return
                            service.toPolaroidWebView(this@PersonPageActivity, FilmUtil.getDetailUrl(film.film.tip), film.film.tip)
                        } else {
                            val service = Axis.getService(FilmService::class.java) ?: return
                            service.toFilmDetail(this@PersonPageActivity, film.film)
                        }
                    }
                    FilmShelfStatus.SEL_NO_PAY -> {
                        portableCallback?.onDragCancel()
                    }
                    FilmShelfStatus.SEL_PAY_POR -> {
                        portableCallback?.onDragCancel()
                    }
                    else -> {
                    }
                }
            }
        })
        viewModel?.filmListLiveData?.observe(this) { filmData ->
            onFilmListChanged(filmData)
        }
        recycler_view?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                scrollOffset = computeScrollOffset()
                // The top bar appears once the list has scrolled more than 10 px.
                if (scrollOffset > 10) {
                    top_bar?.show()
                } else {
                    top_bar?.hide()
                }
                // Past the header, the film-type chip is shown, at DIM_ALPHA during choose mode,
                // and the restore button is hidden; above the header, the restore button follows
                // sampleGate.
                if (scrollOffset > headerHeight) {
                    val alpha =  if (chooseStatusData?.value?.isChoosingFlag == true) DIM_ALPHA else 1f
                    top_film_type?.show(alpha)
                    restore?.visibility = View.GONE
                } else {
                    top_film_type?.hide()
                    if (sampleGate == null) {
                        restore?.visibility = View.GONE
                    } else {
                        restore?.visibility = View.VISIBLE
                    }
                }
            }

        })
    }

    /**
     * The counts are set before the list so that the adapter sizes its sections from them;
     * isDataLoaded then records that a list has arrived.
     */
    private fun onFilmListChanged(filmData: ArrayList<FilmWrapper>) {
        adapter?.myCount = viewModel?.visibleCount ?: 0
        adapter?.totalCount = viewModel?.allCount ?: 0
        adapter?.setFilms(filmData)
        isDataLoaded = true
        adapter?.notifyDataSetChanged()
    }

    /**
     * 计算滚动位置
     */
    private fun computeScrollOffset(): Int {
        val manager = recycler_view.layoutManager ?: return 0
        if (manager !is LinearLayoutManager) return 0
        val start = manager.findFirstVisibleItemPosition()
        if (start <= 0) {
            val itemView = manager.findViewByPosition(start)
            return -(itemView?.top ?: 0)
        } else {
            var offset = 0
            for (i in 0 until start) {
                offset += when(i) {
                    // For a non-VIP user, item 0 counts the VIP height plus the first-item height
                    // on top of the status-bar inset.
                    0 -> if (isVip) vipFirstItemHeight + StatusBarUtils.getCachedInsetTop() else vipFirstItemHeight + StatusBarUtils.getCachedInsetTop() + firstItemHeight
                    1 -> secondItemHeight
                    else -> regularItemHeight
                }
            }
            val itemView = manager.findViewByPosition(start)
            offset -= (itemView?.top ?: 0)
            return offset
        }
    }

    /**
     * 初始化辅助工具
     */
    private fun initHelpers() {
        portableHelper = PortablePanel(
            this,
            findViewById(R.id.portable),
            findViewById(R.id.portable_transition)
        ).apply {
            dragListener = portableCallback
        }
        dragViewHelper = DragController(
            this,
            findViewById(R.id.drag_view),
            findViewById(R.id.safe_layer)
        )
        guideHelper = FadeAnimationController(
            this,
            findViewById(R.id.guide),
            findViewById(R.id.guide_status_bar),
            findViewById(R.id.guide_film),
            findViewById(R.id.guide_film_portable),
            findViewById(R.id.portable_recycle_view),
            findViewById(R.id.portable_close_status)
        )
        recyclerHelper = FilmGridLayout(this, findViewById(R.id.recycler_view))
    }

    /**
     * A null user means the session ended, so the page closes without saving the panel's expanded
     * state.
     */
    override fun onUserChanged(user: User?) {
        super.onUserChanged(user)
        if (user == null) {
            releasePortableOnDestroy = false
            finish()
        } else {
            refreshUser(user)
        }
    }

    /**
     * Runs only once the activity is resumed; isVipOverride, when given, replaces the subscription
     * flag, and the common data is then reloaded for the new user.
     */
    private fun refreshUser(user: User, isVipOverride: Boolean? = null) {
        lifecycleScope.launchWhenResumed {
            isVip = isVipOverride ?: user.subscriptionVip
            viewModel?.boughtFilterLiveData?.value = isVip
            adapter?.setUser(user)
            recyclerHelper?.mine = isVip
            portableHelper?.setDragEnabled(isVip)
            loadCommonData()
        }
    }

    /**
     * 加载公共数据
     */
    private fun loadCommonData() {
        // 获取公共数据源
        dataSource = Axis.getService(DataService::class.java)?.getCommonViewModel(this)
        // 加载影卷
        dataSource?.queryCameraFilmPhotoList()?.observe(this, Observer {
            loadCommonFilms(it)
        })
        viewModel?.loadShowType()
    }

    /**
     * Waits for the first value of the common-film list, then for the first value of the full film
     * list, and only then hands both to the view model.
     */
    private fun loadCommonFilms(list: ArrayList<*>?) {
        CoroutineScope(Dispatchers.Main).launch {
            // 加载常用影卷
            val togetherList: List<Film> = suspendCoroutine { cont ->
                dataSource?.queryFilmCommon()?.observe(this@PersonPageActivity, Observer {
                    cont.resume(it)
                })
            }
            // 加载所有影卷信息
            val filmList: List<Film> = suspendCoroutine { cont ->
                dataSource?.queryAllFilm()?.observe(this@PersonPageActivity, Observer {
                    cont.resume(it)
                })
            }
            viewModel?.setFilm(filmList, togetherList)
        }
    }

    /**
     * Preselects the saved show type before anchoring the popup to the chip.
     */
    private fun onFilmTypeClick(v: View) {
        filmTypeHelper?.apply {
            selectType(FilmPreferences.getFilmShowType())
            top_film_type?.let { show(it) }
        }
    }

    // 点击返回键
    private fun onBackClick(v: View) {
        finish()
    }

    /**
     * 安全侦听器
     */
    private fun onSafeLayerClick(v: View) {
    }

    /**
     * chooseStatusData is the view model's recommendLiveData, and every choose-mode read or write
     * in the page goes through it.
     */
    private fun observeViewModel() {
        chooseStatusData = viewModel?.recommendLiveData
        chooseStatusData?.observe(this, Observer {
            switchFilmStatus(it)
        })
        viewModel?.showTypeLiveData?.observe(this, Observer {
            onFilmShowTypeChanged(it)
        })
        viewModel?.portableInfoLiveData?.observe(this, Observer {
            onPortableListChanged(it)
        })
    }

    /**
     * Persists the type, asks the view model to repost the visible items, and refreshes the label
     * and the adapter.
     */
    private fun onFilmShowTypeChanged(type: FilmShowType) {
        FilmPreferences.setFilmShowType(type)
        viewModel?.postVisibleItems()
        film_type_tip?.text = FilmItemHelper.getShowTypeLabel(this, type)
        film_type_tip?.setTextSizeCompat(10f)

        adapter?.updateShowType(type)
    }

    /**
     * The guide plays only when the panel is empty on the first visit; the first-visit flag is
     * cleared after the first emission either way.
     */
    private fun onPortableListChanged(info: PortableInfo) {
        if (info.filmList.size == 0 && FilmPreferences.isFirstToPersonPage()) {
            LogUtils.i("开始播放个人页引导...")
            guideHelper?.startShow()
        }
        FilmPreferences.setFirstToPersonPage(false)
    }

    private fun registerStoreListeners() {
        tryFilmSubscription = RxBus.getInstance().getObservable("STORE_KEY_TRY_FILM")
            .subscribe {
                onTryFilmStored(it)
            }

        useFilmSubscription = RxBus.getInstance().getObservable("STORE_KEY_USE_FILM")
            .subscribe {
                onUseFilmStored(it)
            }
    }

    /**
     * 收到试用影卷事件后关闭本页面
     */
    private fun onTryFilmStored(o: Any?) {
        finish()
    }

    /**
     * 收到使用影卷事件后关闭本页面
     */
    private fun onUseFilmStored(o: Any?) {
        finish()
    }

    /**
     * If OvoService is unavailable, the button keeps its layout visibility and gets no click
     * listener; otherwise the gate is shared with the adapter.
     */
    private fun bindRestoreButton() {
        val service = Axis.getService(OvoService::class.java) ?: return
        val sampleGate = service.getProfileSampleGate()
        restore?.visibility = if (sampleGate == null) View.GONE else View.VISIBLE
        this.sampleGate = sampleGate
        adapter?.sampleGate = sampleGate
        restore?.setOnClickListener {
            onRestoreClick(it)
        }
    }

    /**
     * Goes through headerListener, so this button and the adapter's restore entry take the same
     * path.
     */
    private fun onRestoreClick(v: View) {
        headerListener?.onPurchaseRestore()
    }

    /**
     * 初始化视图
     */
    private fun initViews() {
        // 修改状态栏信息
        status_bar?.let {
            ViewLayoutUtils.setSize(
                it,
                ScreenUtils.getScreenWidth(),
                StatusBarUtils.getCachedInsetTop()
            )
        }
        top_bar_wrapper?.let {
            val height = ScreenUtils.dpToPx(62f)
            ViewLayoutUtils.setPadding(
                it,
                top = StatusBarUtils.getCachedInsetTop()
            )
            ViewLayoutUtils.setSize(
                it,
                ScreenUtils.getScreenWidth(),
                (StatusBarUtils.getCachedInsetTop() + height)
            )
        }
        val itemAnimator = recycler_view?.itemAnimator
        // Change animations are turned off so that the frequent notifyItemChanged calls redraw
        // items in place.
        if (itemAnimator is SimpleItemAnimator) {
            itemAnimator.supportsChangeAnimations = false
        }
        // 设置后初始化文本内容
        film_type_tip?.text = FilmItemHelper.getShowTypeLabel(
            this,
            FilmPreferences.getFilmShowType()
        )
        film_type_tip?.setTextSizeCompat(10f)
    }

    /**
     * While choose mode is on, Back only leaves choose mode; switchFilmStatus runs once the posted
     * value arrives.
     */
    override fun onBackPressed() {
        val value = chooseStatusData?.value
        if (value?.isChoosingFlag == true) {
            chooseStatusData?.postValue(ChooseStatus(false, -1, DragFromType.PAGE))
        } else {
            super.onBackPressed()
        }
    }

    /**
     * 初始化事件
     */
    private fun initListener() {
        safe_layer?.setOnClickListener {
            onSafeLayerClick(it)
        }
        top_film_type?.setOnClickListener {
            onFilmTypeClick(it)
        }
        back?.setOnClickListener {
            onBackClick(it)
        }
        portableCallback = (object : DragCallback {
            // Leaves choose mode at once with setValue, so switchFilmStatus runs synchronously.
            override fun onDragCancel() {
                chooseStatusData?.value = ChooseStatus(false, -1, DragFromType.NONE)
            }

            // Enters choose mode at the film's adapter index (-1 if it is not found); does nothing
            // if there is no adapter.
            override fun onDrop(film: FilmWrapper, from: DragFromType) {
                val index = adapter?.indexOfFilm(film) ?: return
                when (index) {
                    -1 -> chooseStatusData?.value = ChooseStatus(true, -1, from)
                    else -> chooseStatusData?.value = ChooseStatus(true, index, from)
                }
            }

            // A drop inside the panel is accepted only from the page: it is refused with a message
            // at six films, ignored if the film is already there, and added otherwise. A drop
            // outside the panel removes the film when it comes from the panel and is unused, shows
            // a message and refuses when it is in use, and refuses when it comes from the page.
            // Every outcome refreshes the film and dismisses the drag view.
            override fun onTouchDrag(ev: MotionEvent, film: FilmWrapper, from: DragFromType, index: Int): Boolean {
                var allow = true
                // 若落点在卡片内部
                if (portableHelper?.isInsidePanel(ev.rawX, ev.rawY) == true) {
                    if (from != DragFromType.PAGE) {
                        allow = false
                    } else {
                        val liveData = viewModel?.portableInfoLiveData
                        if (liveData != null) {
                            // 判断能否移动（超过六个，提示不允许继续添加）
                            val info = liveData.value
                            val size = info?.filmList?.size ?: 0
                            // With six films already in the panel, a seventh drop only shows the
                            // formatted maximum message.
                            if (size >= 6) {
                                val max = getString(R.string.person_page_max_portable).format(6)
                                FimoToast.showShortMessage(max)
                            } else {
                                reportFilmDrag(film)

                                info?.apply {
                                    // A film already in the panel gets control NONE and index -1,
                                    // so it is not added twice.
                                    if (filmList.contains(film)) {
                                        control = PortableControl.NONE
                                        this.index = -1
                                    } else {
                                        filmList.add(film)
                                        control = PortableControl.ADD
                                        // The new film's index is its slot after the append; for
                                        // example, three films become four and the index is 3.
                                        this.index = filmList.size - 1
                                    }
                                }
                                // Observers get the change later on the main thread, because
                                // postValue is used.
                                viewModel?.portableInfoLiveData?.postValue(info)

                                film.recommendStatus = FilmRecommendStatus.PORTABLE
                            }
                        }
                    }
                } else {
                    if (film.isUnused() || from != DragFromType.POR) {
                        if (from != DragFromType.POR) {
                            allow = false
                        } else {
                            val liveData = viewModel?.portableInfoLiveData
                            if (liveData != null) {
                                val info = liveData.value
                                info?.apply {
                                    filmList.remove(film)
                                    control = PortableControl.DELETE
                                    // Here index is the function's position argument, which takes
                                    // priority over the info's own index property.
                                    this.index = index
                                }
                                viewModel?.portableInfoLiveData?.postValue(info)

                                film.recommendStatus = FilmRecommendStatus.NORMAL
                            }
                        }
                    } else {
                        FimoToast.showLongResource(R.string.person_portable_remove_disable)
                        allow = false
                    }
                }
                adapter?.notifyFilmChanged(film)
                dragViewHelper?.dismiss()
                return allow
            }

            override fun isDragging(): Boolean = dragViewHelper?.isHidden() ?: false

            override fun onTouchMove(ev: MotionEvent) {
                dragViewHelper?.onTouchMove(ev)
            }

            // Only succeeds while the drag view is hidden: it loads the cover, records the touch
            // offset inside the item, centres the view on the finger and shows it at the item's
            // size.
            override fun canDrop(dragItemInfo: DragItemInfo): Boolean {
                val helper = dragViewHelper ?: return false
                if (helper.isHidden()) {
                    FilmItemHelper.loadImage(
                        this@PersonPageActivity,
                        drag_view,
                        dragItemInfo.filmWrapper.getCoverImage(isVip)
                    )
                    helper.setTouchOffset(
                        dragItemInfo.motionEventInfo.x,
                        dragItemInfo.motionEventInfo.y
                    )
                    helper.moveTouchCenter(
                        dragItemInfo.motionEventInfo.rawX,
                        dragItemInfo.motionEventInfo.rawY
                    )
                    helper.showWithSize(
                        dragItemInfo.dragViewInfo.width,
                        dragItemInfo.dragViewInfo.height
                    )
                    return true
                }
                return false
            }
        })
        headerListener = (object : ShowCallback {
            override fun onShow(view: View, filmShowType: FilmShowType) {
                filmTypeHelper?.selectType(filmShowType)
                filmTypeHelper?.show(view)
            }

            // The dialog is shown on Main, the restore runs on IO with a start event and a success
            // or failure event, and the result goes back to purchaseBinder on Main. A missing
            // UserCenterService counts as failure.
            override fun onPurchaseRestore() {
                // The loading dialog shows before a new restore starts.
                purchaseBinder.showLoadingDialog()
                // 开始恢复购买
                LogUtils.i("开始恢复购买..")
                CoroutineScope(Dispatchers.IO).launch {
                    StatisticsDispatcher.getInstance().logEventWithLabel(this@PersonPageActivity, "80008", "1001")
                    val result = Axis.getService(UserCenterService::class.java)
                        ?.purchaseRestore(this@PersonPageActivity)
                    LogUtils.i("恢复购买结束，成功与否：$result")
                    if (result == true) {
                        StatisticsDispatcher.getInstance().logEventWithLabel(this@PersonPageActivity, "80008", "1002")
                    } else {
                        StatisticsDispatcher.getInstance().logEventWithLabel(this@PersonPageActivity, "80008", "1003")
                    }
                    withContext(Dispatchers.Main) {
                        purchaseBinder.onRestoreResult(result)
                    }
                }
            }

            // Runs in lifecycleScope, so it is cancelled with the activity; any exception from the
            // payment flow is only logged.
            override fun onVIPSubscribeClick() {
                lifecycleScope.launch {
                    try {
                        LogUtils.i("在试用到期页点击订阅 VIP 按钮")
                        val result = Axis.getService(UserCenterService::class.java)
                            ?.subscriptionManager
                            ?.subscribePay(this@PersonPageActivity, 4)
                        LogUtils.i("订阅结果 result: ${result?.status}")
                    } catch (e: Exception) {
                        LogUtils.d("订阅失败", e)
                    }
                }
            }
        })
    }

    /**
     * Logs a drag event with the film's tip as its single parameter.
     */
    private fun reportFilmDrag(film: FilmWrapper) {
        StatisticsDispatcher.getInstance().logEventWithParams(
            "50001",
            "1002",
            mapOf("key1" to film.film.tip)
        )
    }

    /**
     * While choosing, header controls are dimmed and not clickable, and a top-bar tap leaves
     * choose mode. A drop from the panel refreshes every item. Otherwise items after the chosen
     * index are refreshed, so index 2 with ten items refreshes positions 3 to 9, and index -1
     * refreshes them all.
     */
    private fun switchFilmStatus(status: ChooseStatus) {
        top_bar_title?.alpha = if (status.isChoosingFlag) DIM_ALPHA else 1f
        back?.alpha = if (status.isChoosingFlag) DIM_ALPHA else 1f
        back?.isClickable = !status.isChoosingFlag
        top_film_type?.alpha = if (status.isChoosingFlag) DIM_ALPHA else 1f
        top_film_type?.isClickable = !status.isChoosingFlag
        if (status.isChoosingFlag) {
            top_bar_wrapper?.setOnClickListener {
                onTopBarClick(it)
            }
        } else {
            top_bar_wrapper?.setOnClickListener {
                onTopBarWrapperClick(it)
            }
        }
        restore?.alpha = if (status.isChoosingFlag) DIM_ALPHA else 1f
        restore?.isClickable = !status.isChoosingFlag
        adapter?.apply {
            editMode = status.isChoosingFlag
            if (status.from == DragFromType.POR) {
                notifyDataSetChanged()
            } else {
                val value: Int = status.indexValue
                // When the index is at or past totalCount, the items before it are refreshed too;
                // index 5 with totalCount 4 refreshes positions 0 to 4.
                if (value >= totalCount) {
                    notifyItemRangeChanged(0, value)
                }
                val value2: Int = status.indexValue + 1
                if (value2 < itemCount) {
                    notifyItemRangeChanged(value2, itemCount - value2)
                }
            }
        }
        // Leaving choose mode saves the panel's film tips locally and then syncs them; with no
        // portable info, both steps are skipped.
        if (!status.isChoosingFlag) {
            // 更换公共影卷
            val list = arrayListOf<String>()
            val info = viewModel?.portableInfoLiveData?.value ?: return
            for (item in info.filmList) {
                list.add(item.film.tip)
            }
            dataSource?.setFilmCommon(list, isVip)
            // 云端同步常用影卷
            CoroutineScope(Dispatchers.IO).launch {
                syncCommonFilms(list)
            }
        }
    }

    /**
     * 点击顶部 bar 事件（选择状态时）
     */
    private fun onTopBarClick(v: View) {
        chooseStatusData?.postValue(ChooseStatus(false, -1, DragFromType.NONE))
    }

    /**
     * 点击顶部 bar 事件
     */
    private fun onTopBarWrapperClick(v: View) {
    }

    /**
     * Order matters: the view model exists before the helpers and observers, and the callbacks
     * exist before the helpers and the recycler view that take them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils.i("进入个人页....")
        Sly.subscribe(this)
        viewModel = ViewModelProvider(this).get(PersonViewModel::class.java)
        filmTypeHelper = FilmShowTypePopup(this)
        initViews()
        initListener()
        initHelpers()
        observeViewModel()
        loadCommonData()
        initRecyclerView()
        registerStoreListeners()
    }

    /**
     * Saves the panel's expanded state unless the page is closing for a logout, then releases the
     * helpers, disposes both RxBus subscriptions and unsubscribes from Sly.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogUtils.i("退出个人页....")
        if (releasePortableOnDestroy) portableHelper?.saveExpandedState()
        filmTypeHelper?.release()
        filmTypeHelper = null
        dataSource = null
        adapter?.clearListeners()
        guideHelper?.release()
        guideHelper = null
        viewModel = null
        portableHelper?.release()
        portableHelper = null
        purchaseBinder.clearActivity()
        top_bar?.release()
        top_film_type?.release()
        tryFilmSubscription?.dispose()
        useFilmSubscription?.dispose()
        recycler_view?.setListener(null)
        Sly.unSubscribe(this)
    }

    /**
     * 网络中心同步 常用影卷信息
     */
    private suspend fun syncCommonFilms(film: ArrayList<String>) {
        try {
            val syncRequest = UserSyncData().apply {
                filmsCommonOrder = film
            }
            Axis.getService(NetCenterService::class.java)?.userAsync(syncRequest)?.await()
            LogUtils.i("常用胶卷同步服务端成功, $film")
        } catch (ex: Exception) {
            if (ex is NetCenterException) {
                LogUtils.i("常用胶卷同步服务端失败, $film, ${ex.code}, ${ex.message}")
            } else {
                LogUtils.i("常用胶卷同步服务端失败, $film, ${ex.message}")
            }
        }
    }

    /**
     * A logout from the edit page closes this page without saving the panel state, and then posts
     * an event announcing that it finished.
     */
    @MessageBinding(scheduler = 0)
    fun onMessageEvent(event: EditLogoutEvent) {
        releasePortableOnDestroy = false
        finish()
        Sly.postMessage(PersonPageFinishForLogoutEvent())
    }

}
