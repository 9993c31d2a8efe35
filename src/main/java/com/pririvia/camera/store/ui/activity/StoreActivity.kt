/*
 * Drives the film store screen. On start it may re-run the remote data init when no WX goods are
 * cached. It then observes the store view model, which holds films, banners and tabs, and the
 * common view model, whose bought and current film photos trigger reloads. Loading tabs builds the
 * view pager and then posts banners, and each banner change re-runs updateLayout, which sizes the
 * collapsing header, the banner carousel and the VIP image from fields that the app bar offset
 * handler reads later. User changes refresh the avatar and the login and VIP flags, then reload
 * layout and data, and RxBus use/try events look up a film by tip, log it and close the screen.
 */
package com.pririvia.camera.store.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.camera.util.LocaleHelper
import app.camera.util.RxBus
import app.camera.util.ScreenUtils
import app.camera.util.StatusBarUtils
import app.camera.util.UserSession
import app.image.ImageLoaderFactory
import app.stats.StatisticsDispatcher
import app.store.button.ButtonStyleBean
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.base.util.LanguageType
import com.pririvia.camera.data.api.DataService
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.FilmPhotoBean
import com.pririvia.camera.data.api.bean.ICommonViewModel
import com.pririvia.camera.good.api.GoodService
import com.pririvia.camera.init.api.InitService
import com.pririvia.camera.netcenter.api.bean.StoreBanner
import com.pririvia.camera.netcenter.api.bean.StoreTab
import com.pririvia.camera.ovo.api.OvoService
import com.pririvia.camera.person.api.PersonService
import com.pririvia.camera.store.R
import com.pririvia.camera.store.adapter.StoreTabsAdapter
import com.pririvia.camera.store.viewmodel.StoreViewModel
import com.pririvia.camera.usecenter.api.UserCenterService
import com.pririvia.camera.usecenter.api.bean.User
import com.pririvia.camera.usecenter.app.FimoBaseUserActivity
import com.pririvia.camera.web.api.WebService
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.norvino.ued.banner.JBannerView
import kotlinx.android.synthetic.main.store_activity.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import me.jessyan.autosize.utils.AutoSizeUtils
import tv.athena.core.axis.Axis
import ui.toast.FimoToast as ToastHelper
import io.reactivex.rxjava3.disposables.CompositeDisposable

public class StoreActivity : FimoBaseUserActivity() {

    companion object {
        /**
         * 广告图标准比例
         */
        const val DEFAULT_WIDTH = 680
        const val DEFAULT_HEIGHT = 320
        const val DEFAULT_PADDING = 17

        /**
         * Opens the store on the given tab, which setupTabs reads back from the "tabIndex" extra.
         * With no network it only shows a toast and returns without starting anything.
         */
        public fun start(context: Context, tabIndex: Int = 0) {
            if (!UserSession.isNetworkAvailable()) {
                ToastHelper.showToast(context, R.string.common_check_network_for_store)
                return
            }

            var intent = Intent(context, StoreActivity::class.java)
            intent.putExtra("tabIndex", tabIndex)
            context.startActivity(intent)
        }
    }

    /**
     * Derived from user validity in onUserChanged. It chooses between the subscribe and
     * login-to-get-free images, and decides whether a VIP click arms awaitingLogin.
     */
    private var loggedIn = false
    /**
     * Set by onVipClick while logged out. The next onUserChanged with a valid user opens the
     * person page, and every onUserChanged clears it.
     */
    private var awaitingLogin = false
    private var commonViewModel: ICommonViewModel? = null
    private var storeViewModel: StoreViewModel? = null
    /**
     * Latest film map from the store view model, searched by tip when a use or try event arrives.
     */
    private var films: Map<String, Film>? = null
    /**
     * These sizes are all 0 until updateLayout first runs. They are written by updateLayout and
     * read by onAppBarOffsetChanged while the app bar scrolls.
     */
    private var toolbarHeight = 0f
    private var tabHeight = 0f
    private var vipBannerSpace = 0f
    private var collapseRange = 0f
    private var bannerHeight = 0f
    private var headerHeight = 0f
    private var banners: List<StoreBanner>? = null
    private var vip = false
    /**
     * Parent job for the background init coroutine. Being a SupervisorJob, a failing child does
     * not cancel it.
     */
    private val coroutineScope = SupervisorJob()
    /**
     * Holds the RxBus subscriptions made in onInitViews so onDestroy can dispose them together.
     */
    private val disposables = CompositeDisposable()

    override fun getLayoutId(): Int {
        return R.layout.store_activity
    }

    override fun onAfterInit(savedInstanceState: Bundle?) {
        // 拿不到商品数据时，尝试重新请求远端数据
        val goods = Axis.getService(GoodService::class.java)?.getWXGoods()
        // isNullOrEmpty also covers a missing GoodService, because the safe call then yields null.
        if (goods.isNullOrEmpty()) {
            LogUtils.i("拿不到 WXGoods，尝试重新初始化远程数据")
            // The init runs off the main thread (it reads the database) in a scope tied to this
            // activity's SupervisorJob, so it is cancelled in onDestroy.
            CoroutineScope(Dispatchers.IO + coroutineScope).launch {
                val initService = Axis.getService(InitService::class.java)
                initService?.initRemoteData(this@StoreActivity)
            }
        }

        // 商店数据
        storeViewModel = ViewModelProvider(this).get(StoreViewModel::class.java)
        storeViewModel?.getFilmMapLiveData()?.observe(this, {
            onFilmsChanged(it)
        })

        storeViewModel?.bannersLiveData?.observe(this, {
            onBannersChanged(it)
        })

        // 用户购买的影卷数据
        commonViewModel = Axis.getService(DataService::class.java)?.getCommonViewModel(
                this)
        LogUtils.i("已内购的胶卷商品标识: ${commonViewModel?.boughtFilmsGoodTip()}")
        // Every emission, including the first, re-queries all films through loadData, so buying a
        // film refreshes the lists.
        commonViewModel?.queryBoughtFilmPhoto()?.observe(this, {
            onBoughtFilmPhotosChanged(it)
        })

        commonViewModel?.queryCurrentFilmPhoto()?.observe(this, {
            onCurrentFilmPhotoChanged(it)
        })

        // 拉取新 tab
        val ovoService = Axis.getService(OvoService::class.java)
        // Without this service no tabs are built and no banners are posted, so the pager stays
        // empty and updateLayout only runs from user changes.
        if (ovoService != null) {
            ovoService.getRealStoreTabFilmList().observe(this) {
                onStoreTabsLoaded(ovoService, it)
            }
        }
    }

    private fun onFilmsChanged(films: Map<String, Film>?) {
        this.films = films
    }

    private fun onBannersChanged(banners: List<StoreBanner>?) {
        this.banners = banners
        updateLayout()
    }

    private fun onBoughtFilmPhotosChanged(photos: ArrayList<FilmPhotoBean>) {
        // 购买胶卷，刷新列表
        loadData()
    }

    private fun onCurrentFilmPhotoChanged(photo: FilmPhotoBean) {
        // 使用新胶卷，刷新列表
        loadData()
    }

    private fun onStoreTabsLoaded(ovo: OvoService, tabs: List<StoreTab>) {
        // The view model gets its own ArrayList copy, while the adapter and tab setup use the list
        // as received.
        val tabList = ArrayList<StoreTab>().apply {
            addAll(tabs)
        }
        storeViewModel?.postTabs(tabList)
        // 这里拉取到基本数据就初始化
        setupTabs(tabs)
        // Runs after setupTabs has given the pager its adapter, so the TabLayout can create its
        // tabs from that adapter's pages.
        this@StoreActivity.tabs?.setupWithViewPager(view_pager)
        // 拉取轮播 banner 数据
        storeViewModel?.postBanners(ovo.getBannerList())
    }

    private fun setupTabs(tabs: List<StoreTab>) {
        val adapter = StoreTabsAdapter(supportFragmentManager, tabs)
        `view_pager`?.let {
            it.adapter = adapter
        }

        // 处理从外界传入的 index
        val tabIndex = intent?.getIntExtra("tabIndex", 0) ?: 0
        // Index 0 is the pager's default, so only a valid non-zero index is applied. For example,
        // tabIndex 5 with 3 tabs is ignored and the first tab stays selected.
        if (tabIndex != 0 && tabIndex < tabs.size) {
            `view_pager`?.currentItem = tabIndex
        }
    }

    override fun onInitViews() {
        super.onInitViews()

        nav_back?.setOnClickListener {
            onBackClick(it)
        }

        iv_vip_pro_subscribe?.setOnClickListener {
            onVipClick(it)
        }

        info?.setOnClickListener {
            onInfoClick(it)
        }

        search?.setOnClickListener {
            onSearchClick(it)
        }

        info_login?.setOnClickListener {
            onLoginAvatarClick(it)
        }

        // Reports each newly selected tab's text to statistics.
        tabs?.addOnTabSelectedListener(TabSelectedListener())

        // Fires on every scroll of the app bar with a vertical offset that is 0 when fully
        // expanded.
        app_bar?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener {
            layout, offset ->
            onAppBarOffsetChanged(layout, offset)
        })

        // Both events carry a film tip string, which the handlers match against the cached film
        // map.
        disposables.add(RxBus.getInstance().getObservable("STORE_KEY_USE_FILM").
        subscribe {
            onUseFilmEvent(it)
        })

        disposables.add(RxBus.getInstance().getObservable("STORE_KEY_TRY_FILM").
        subscribe {
            onTryFilmEvent(it)
        })

    }

    override fun onInitData(savedInstanceState: Bundle?) {
        super.onInitData(savedInstanceState)
        LogUtils.i("进入商店页")

        // Makes the top spacer exactly as tall as the status bar, so the header content starts
        // below it.
        nav_safe_top.layoutParams.height = StatusBarUtils.getStatusBarHeight()
    }

    /**
     * Releases the banner view, stops all RxBus subscriptions and cancels any pending init
     * coroutine.
     */
    override fun onDestroy() {
        super.onDestroy()
        `sample_entrance`?.let {
            it.release()
        }
        disposables.dispose()
        coroutineScope.cancel()
    }

    override fun onLayoutReady() {
    }

    override fun onPause() {
        super.onPause()
        // The banner only auto-scrolls while the screen is resumed, and onResume restarts it.
        `sample_entrance`?.stopLoop()
    }

    override fun onResume() {
        super.onResume()
        `sample_entrance`?.startLoop()
    }

    override fun onUserChanged(user: User?) {
        super.onUserChanged(user)
        // The work is deferred until the lifecycle is at least CREATED, because it touches views
        // and observes LiveData.
        lifecycleScope.launchWhenCreated {
            // 更新头像
            updateAvatar(user)
            // The person page opens only on a transition: loggedIn still holds the old state here,
            // because it is reassigned below. This happens when a VIP click while logged out is
            // followed by a valid login.
            if (!loggedIn) {
                if (user != null && user.checkValid() && awaitingLogin) {
                    // 从开通会员进入登录，登录成功，自动进入 Person 页
                    Axis.getService(PersonService::class.java)?.toPersonPage(this@StoreActivity)
                }
            }

            awaitingLogin = false
            vip = user?.subscriptionVip ?: false
            loggedIn = user != null && user.checkValid()

            // 重新加载影卷内容
            updateLayout()
            loadData()
        }
    }

    private fun loadData() {
        // Each result list is handed to onFilmsLoaded, which posts films and prices to the store
        // view model.
        commonViewModel?.queryAllFilm()?.observe(this, { onFilmsLoaded(it) })
    }

    private fun onFilmsLoaded(films: List<Film>) {
        lifecycleScope.launchWhenCreated {
            // The photo query is awaited first, so films are posted before prices. filmPhotos is
            // null when there is no common view model.
            val filmPhotos = commonViewModel?.queryFilmPhoto(films, 5)?.await()
            storeViewModel?.postFilms(films)
            if ("GM" != "GP") {
                // 非 GP 渠道：微信商品数据还没有时，等其加载完成后重新加载
                val goodService = Axis.getService(GoodService::class.java)
                // When WX goods are not ready, a one-shot observer waits for the first non-null
                // button map, reloads the data and then removes itself.
                if (goodService?.getWXGoods() == null) {
                    val observer = object : Observer<Map<String, ButtonStyleBean>?> {
                        override fun onChanged(t: Map<String, ButtonStyleBean>?) {
                            LogUtils.i("onChanged $t")
                            if (null != t) {
                                loadData()
                                var wxGoods = Axis.getService(GoodService::class.java)
                                wxGoods?.getWXGoodsLiveData()?.removeObserver(this)
                            }
                        }
                    }
                    var goods = Axis.getService(GoodService::class.java)
                    goods?.getWXGoodsLiveData()?.observe(this@StoreActivity, observer)
                }
            }
            // Posted last, after the films and after any goods observer has been registered.
            storeViewModel?.postFilmPrices(filmPhotos)
        }
    }

    /**
     * Scales a 680x320 banner to the screen width minus 34dp of padding. For example, at 1080px
     * wide and density 3: adaptedWidth = 1080 - 102 = 978, so the banner height is 3 + 320*978/680
     * ≈ 463.2px, or 0 when there are no banners.
     */
    private fun updateLayout(bannerWidth: Int = DEFAULT_WIDTH, bannerHeight: Int =
            DEFAULT_HEIGHT) {
        val hasBanners = !banners.isNullOrEmpty()
        val margin = AutoSizeUtils.dp2px(this, 1f)
        val bannerPadding = ScreenUtils.dp2px(34f)
        val adaptedWidth = ScreenUtils.getScreenWidth().toFloat() - bannerPadding
        val adaptedHeight: Float = if (!hasBanners) {
            0f
        } else {
            margin + bannerHeight * adaptedWidth / bannerWidth
        }
        val vipBannerTopPadding = resources.getDimension(
                R.dimen.store_tab_list_padding_top)
        val vipBannerVGPadding = resources.getDimension(
                R.dimen.store_vip_subscribe_banner_height)
        // VIP users get no room for the subscribe image, because it is hidden for them below.
        val vipBannerPadding = if (vip) 0 else (vipBannerVGPadding + vipBannerTopPadding).toInt()

        this.bannerHeight = adaptedHeight
        toolbarHeight = resources.getDimension(R.dimen.common_toolbar_height)
        tabHeight = resources.getDimension(R.dimen.store_tab_height)
        // The extra height the tab bar grows by as the header collapses, used in
        // onAppBarOffsetChanged.
        collapseRange = toolbarHeight - tabHeight
        headerHeight = toolbarHeight + adaptedHeight
        vipBannerSpace = headerHeight + vipBannerPadding - toolbarHeight
        // appbar 高度作为滑动收合参考
        collapsing_toolbar?.layoutParams?.height = (headerHeight + vipBannerPadding).toInt() +
                tabHeight.toInt()
        // tab 栏背景
        if (!hasBanners) {
            tabs_layout?.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.store_title, null))
        } else {
            tabs_layout?.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.store_bg, null))
        }
        // 广告牌
        if (hasBanners) {
            sample_entrance?.let {
                it.visibility = View.VISIBLE
                val images = ArrayList<String>()
                banners?.let {
                    for (it1 in it) {
                        // A missing poster becomes an empty string rather than being skipped, so
                        // image positions stay aligned with banners for click lookups.
                        images.add(it1.poster ?: "")
                    }
                }
                it.setMBannerData(images)
                val lp = it.layoutParams
                lp?.apply {
                    height = adaptedHeight.toInt()
                }
                // A click opens the banner's URL in a web view and logs the same URL as a
                // statistics parameter.
                it.setListener(object : JBannerView.OnBannerItemClickListener {
                    override fun onItemClick(position: Int) {
                        Axis.getService(WebService::class.java)?.toWebView(
                                this@StoreActivity,
                                banners?.get(position)?.url ?: "",
                                true)
                        StatisticsDispatcher.getInstance().logEventWithParams("40003", "1001", hashMapOf(
                                "key1" to (banners?.get(position)?.url ?: "")
                        ))
                    }
                })
                it.startLoop()
            }
        } else {
            sample_entrance?.visibility = View.GONE
            sample_entrance?.stopLoop()
        }

        // Non-VIP users see one of four images, chosen by Chinese or other language and by login
        // state.
        if (vip) {
            iv_vip_pro_subscribe?.visibility = View.GONE
        } else {
            when (LocaleHelper.getLanguageType()) {
                LanguageType.ZH -> {
                    if (loggedIn) {
                        iv_vip_pro_subscribe?.setImageResource(R.mipmap.store_vip_pro_subscribe)
                    } else {
                        iv_vip_pro_subscribe?.setImageResource(R.mipmap.store_login_to_get_free)
                    }
                }
                else -> {
                    if (loggedIn) {
                        iv_vip_pro_subscribe?.setImageResource(R.mipmap.store_vip_pro_subscribe_en)
                    } else {
                        iv_vip_pro_subscribe?.setImageResource(R.mipmap.store_login_to_get_free_en)
                    }
                }
            }
            iv_vip_pro_subscribe?.visibility = View.VISIBLE
            iv_vip_pro_subscribe?.layoutParams?.apply {
                if (this is ViewGroup.MarginLayoutParams) {
                    // Places the image below the header and the tab bar, plus the list's top
                    // padding.
                    topMargin = (tabHeight + headerHeight + vipBannerTopPadding).toInt()
                    iv_vip_pro_subscribe?.layoutParams = this
                }
            }

        }

    }

    /**
     * A null or empty avatar shows the default info icon. Otherwise the avatar view is shown and
     * loaded from the URL, with a placeholder.
     */
    private fun updateAvatar(user: User?) {
        var avatar = user?.avatar ?: ""
        if (avatar.isEmpty()) {
            // 展示缺省图标
            info?.visibility = View.VISIBLE
            info_login?.visibility = View.GONE
        } else {
            info?.visibility = View.GONE
            info_login?.visibility = View.VISIBLE
            ImageLoaderFactory.forView(info_login).setUrl(avatar).placeholderRes(R.mipmap.store_login).
            into(info_login)
        }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    /**
     * A logged-out user arms awaitingLogin before the purchase flow, so a later login goes to the
     * person page. The coroutine returns quietly if the service or its subscription manager is
     * missing, and exceptions are only logged.
     */
    private fun onVipClick(view: View) {
        // 直接进行内购订阅事宜
        lifecycleScope.launch {
            try {
                LogUtils.i("在试用到期页点击订阅 VIP 按钮")
                if (!loggedIn) {
                    awaitingLogin = true
                }
                val service = Axis.getService(UserCenterService::class.java) ?: return@launch
                val sm = service.subscriptionManager ?: return@launch
                sm.subscribePay(this@StoreActivity, 3)
            } catch (e: Exception) {
                LogUtils.d("订阅失败", e)
            }
        }
    }

    /**
     * Behaves the same as onLoginAvatarClick: it logs the event and opens the person page.
     */
    private fun onInfoClick(view: View) {
        StatisticsDispatcher.getInstance().logEventWithParams("50001", "1001", hashMapOf("key1" to "Store"))
        Axis.getService(PersonService::class.java)?.toPersonPage(this)
    }

    private fun onSearchClick(view: View) {
        StatisticsDispatcher.getInstance().logKeyValue("40004", "1001")
        // 跳转到搜索页
        SearchActivity.launch(this)
    }

    private fun onLoginAvatarClick(view: View) {
        StatisticsDispatcher.getInstance().logEventWithParams("50001", "1001", hashMapOf("key1" to "Store"))
        Axis.getService(PersonService::class.java)?.toPersonPage(this)
    }

    /**
     * Example: headerHeight 600, offset -150 gives progress 0.75. Search alpha becomes 0.75, and
     * the tab bar height becomes tabHeight + 0.25*collapseRange. The tab bar's top margin becomes
     * statusBar + 450, so the tab bar tracks the header and then grows to toolbar height when
     * collapsed.
     */
    private fun onAppBarOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        val progress = (headerHeight + verticalOffset) / headerHeight
        val collapsedAlpha = if (progress <= 0f) 0f else progress
        search.alpha = collapsedAlpha
        if (collapsedAlpha == 0f) {
            search.visibility = View.GONE
        } else {
            search.visibility = View.VISIBLE
        }
        val expandedAlpha = 1f - collapsedAlpha
        var layoutParams = tabs_layout?.layoutParams?.apply {
            if (this is ViewGroup.MarginLayoutParams) {
                height = (tabHeight + collapseRange * expandedAlpha).toInt()
            }
        } as? ViewGroup.MarginLayoutParams
        layoutParams?.apply {
            topMargin = ( StatusBarUtils.getStatusBarHeight() + collapsedAlpha * (this@StoreActivity
                    .headerHeight)).toInt()
        }
        tabs_layout?.layoutParams = layoutParams
        // Switches once when the remaining header height crosses tabHeight. Below it the banner is
        // hidden and both bars use store_bg, and above it the banner returns with the title
        // colour. The visibility checks keep this from repeating on every offset.
        if ((headerHeight + verticalOffset) / tabHeight <= 1f &&
                (sample_entrance?.visibility == View.VISIBLE)) {
            sample_entrance?.visibility = View.GONE

            val currentTabBg = ResourcesCompat.getColor(resources, R.color.store_bg, null)
            nav_safe_top?.setBackgroundColor(currentTabBg)
            tabs_layout?.setBackgroundColor(currentTabBg)
        } else if ((headerHeight + verticalOffset) / tabHeight > 1f &&
                sample_entrance?.visibility == View.GONE) {
            sample_entrance.visibility = View.VISIBLE
            val currentTabBg = ResourcesCompat.getColor(resources, R.color.store_title, null)
            nav_safe_top?.setBackgroundColor(currentTabBg)
            // 没有 banner 时 tab 栏与标题栏同色
            if (banners.isNullOrEmpty()) {
                tabs_layout?.setBackgroundColor(currentTabBg)
            } else {
                tabs_layout?.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.store_bg,
                        null))
            }
        }
    }

    /**
     * Picks the last map entry whose tip equals the event payload. With no match, or a null map,
     * the screen stays open and nothing is logged.
     */
    private fun onUseFilmEvent(data: Any?) {
        val cover = data as String
        val film = films?.entries?.lastOrNull {
            it.value.tip == cover
        }?.value
        val tip = film?.tip ?: return
        LogUtils.i("Store use: $tip")
        StatisticsDispatcher.getInstance().logEventWithParams("40005", "1003", hashMapOf("key" to tip))
        finish()
    }

    /**
     * Uses the same tip lookup as onUseFilmEvent but logs the try event before closing the screen.
     */
    private fun onTryFilmEvent(data: Any?) {
        val cover = data as String
        val film = films?.entries?.lastOrNull {
            it.value.tip == cover
        }?.value
        val tip = film?.tip ?: return
        StatisticsDispatcher.getInstance().logEventWithParams("40005", "1002", hashMapOf("key1" to tip))
        LogUtils.i("Store try: $tip")
        finish()
    }

    /**
     * Only selections are reported. A tab without text is skipped, and reselection and unselection
     * do nothing.
     */
    class TabSelectedListener : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab?) {
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
        }

        override fun onTabSelected(tab: TabLayout.Tab?) {
            if (tab != null) {
                var key1 = tab.text?.toString() ?: return
                StatisticsDispatcher.getInstance().logEventWithParams("40002", "1001", hashMapOf(
                        "key1" to "$key1"
                ))
            }
        }

    }
}
