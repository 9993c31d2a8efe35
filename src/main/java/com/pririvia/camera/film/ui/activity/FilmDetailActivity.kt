/*
 * Shows the detail page of one film, identified by a tip string carried in the launching intent.
 * start or startWithTip put the tip in the intent; onCreate checks it and builds the web view,
 * then a coroutine asks the common view model for the matching FilmPhotoBean. Only once that bean
 * is found do initView, initShare and loadLoadingAnimation run, in that order, all sharing the
 * film field. initShare writes shareUrl, which the animation callback later loads into the web
 * view. The event subscription, the purchase job, the web view and the share dialog are released
 * in onDestroy.
 */
package com.pririvia.camera.film.ui.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.pririvia.camera.common.app.FimoBaseActivity
import com.pririvia.camera.common.event.DialogEvent
import com.pririvia.camera.data.api.DataService
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.FilmPhotoBean
import com.pririvia.camera.data.api.bean.ICommonViewModel
import com.pririvia.camera.data.api.bean.StoreItemStyle
import com.pririvia.camera.film.R
import com.pririvia.camera.film.ui.fragment.FilmDetailCardFragment
import com.pririvia.camera.film.ui.fragment.FilmDetailPanelFragment
import com.pririvia.camera.film.widget.FilmDetailScrollView
import com.pririvia.camera.setting.api.SettingService
import com.pririvia.camera.sharelibrary.dialog.ShareDialog
import com.pririvia.camera.store.api.StoreService
import com.pririvia.camera.usecenter.api.UserCenterService
import com.pririvia.camera.web.api.widget.FimoWebView
import com.pririvia.lib.share.LibUMengShareHelper
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

import app.camera.util.BuglyHelper
import app.camera.util.LocaleHelper
import app.camera.util.RxBus
import app.camera.util.ScreenUtils
import app.camera.util.StatusBarUtils
import ui.toast.FimoToast as ToastHelper
import app.image.ImageLoaderFactory
import share.util.ShareUtils

import io.reactivex.rxjava3.disposables.Disposable

import java.net.URLDecoder
import java.util.ArrayList

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import app.stats.StatisticsDispatcher

import tv.athena.annotation.MessageBinding
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly

/**
 * detail page of a film
 *
 */
class FilmDetailActivity : FimoBaseActivity() {


    companion object {

        const val FILM_TIP_KEY = "key_film_tip"



        /**
         * A null film is ignored silently, so no activity starts; otherwise only the film's tip is
         * passed on.
         */
        fun start(context: Context, film: Film?) {
            if (film == null) return
            startWithTip(context, film.tip)
        }


        /**
         *  start activity with filmTip
         *
         *  @param context context
         *  @param filmTip film's unique identity
         */
        fun startWithTip(context: Context, filmTip: String): Unit {

            // The tip travels under FILM_TIP_KEY, the only extra onCreate reads.
            val intent = Intent(context, FilmDetailActivity::class.java)
            intent.putExtra(FILM_TIP_KEY, filmTip)
            context.startActivity(intent)
        }
    }

    /**
     * Stays null until the async lookup in onCreate finds the film; the click handlers and
     * syncBoughtState work on this same object.
     */
    var film: Film? = null

    var filmPhotoBean: FilmPhotoBean? = null

    private var viewModel: ICommonViewModel? = null
    private var disposable: Disposable? = null
    private var dialog: Dialog? = null
    private var webView: FimoWebView? = null
    private var shareDialog: ShareDialog? = null
    /**
     * Parent job for the purchase coroutine, cancelled in onDestroy; as a SupervisorJob, one
     * failed child does not cancel the others.
     */
    private val scope: CompletableJob = SupervisorJob()
    /**
     * Empty until initShare runs, and then loaded by the loading-animation callback.
     */
    private var shareUrl: String = ""

    override fun getLayoutId(): Int {
        return R.layout.film_detail_activity
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        data?.let {
            // Share results are forwarded only when the result carries data.
            LibUMengShareHelper.onActivityResult(this, requestCode, resultCode, data)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers this instance so onMessageEvent receives DialogEvent messages; paired with
        // Sly.unSubscribe in onDestroy.
        Sly.subscribe(this)
        // Runs before the tip check, so the web view is created and attached even when the
        // activity then finishes.
        initWebView()
        //get intent data
        val filmTip = intent.getStringExtra(FILM_TIP_KEY)
        // A missing or empty tip ends the page at once, before any lookup.
        if (filmTip.isNullOrEmpty()) {
            LogUtils.d("can't find this film")
            finish()
            return
        }
        // Axis.getService may give null, in which case every viewModel call below is skipped and
        // the lookup yields null.
        viewModel = Axis.getService(DataService::class.java)?.getCommonViewModel(this)
        if (filmTip.isNullOrEmpty()) {
            showError(filmTip)
            return
        }
        findViewById<ImageView>(R.id.nav_back).setOnClickListener {
            onBackClick(it)
        }
        // await suspends until the lookup finishes; a null result, whether from a missing service
        // or an unknown tip, goes to showError.
        lifecycleScope.launchWhenCreated {
            //查询相应胶卷资源
            filmPhotoBean =
                viewModel?.queryFilmPhotoByFilmTipAsync(filmTip)?.await()
            //如果找不到胶卷，提示错误并返回
            if (filmPhotoBean == null) {
                showError(filmTip)
            } else {
                // The non-null assertion holds because the null case took the other branch just
                // above.
                film = filmPhotoBean!!.film
                //加载页面
                initView()

                // initShare must run before loadLoadingAnimation, whose completion callback loads
                // shareUrl; in the other order the web view would be given an empty URL.
                initShare()

                loadLoadingAnimation()
            }
        }

    }

    private fun initShare() {
        try {
            val f: Film = film ?: return

            shareDialog = ShareDialog(this)

            var envValue = "production"

            val ovoParam = "ovo_env=" + envValue
            val ftipParam = "ftip=" + f.tip
            // The page language is "zh" only for simplified Chinese and "en" for everything else.
            val langParam = "lang=" + (if (LocaleHelper.isSimplifiedChinese()) "zh" else "en")

            //正式
            shareUrl = "https://static.filmstudio.example/film-detail/#/?" + ovoParam + "&" + ftipParam + "&os=android&" + langParam

            // The link handed to the share dialog carries only a share flag and the tip, while
            // shareUrl also carries environment, platform and language.
            val prefix = "https://static.filmstudio.example/film-detail/?isShare=yes&";
            val webUrl = prefix + ftipParam

            var desc = URLDecoder.decode(f.desc, "UTF-8")
            if (desc == null) {
                desc = ""
            }

            // Shares with the first 2D cover when there is one; if that call throws, it falls
            // through to the launcher icon below.
            if (f.cover2d.size > 0) {
                try {
                    shareDialog?.setShareLink(webUrl, f.name, desc, f.cover2d.get(0))
                    return
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            shareDialog?.setShareLink(webUrl, f.name, desc, R.mipmap.ic_launcher)
        } catch (th: Throwable) {
            throw th
        }
    }

    private fun initView() {
        // Safe only because initView is called after film has been assigned in onCreate.
        val film = this.film!!

        findViewById<ImageView>(R.id.nav_share).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onShareClick(v)
            }
        })
        findViewById<ImageView>(R.id.nav_feedback).setOnClickListener {
            onFeedbackClick(film, it)
        }
        val shapedView = findViewById<View>(R.id.film_detail_shaped)
        findViewById<TextView>(R.id.nav_title).text = film.name

        //set cover
        val cover = findViewById<ImageView>(R.id.top_image)
        // The cover is square for STYLE_120 and STYLE_IMAX67, since its height equals the screen
        // width; it is 126dp for STYLE_XPAN and 240dp for any other style.
        val height = when (film.storeStyle) {
            StoreItemStyle.STYLE_120 -> ScreenUtils.getScreenWidth()
            StoreItemStyle.STYLE_XPAN -> ScreenUtils.dpToPx(126f)
            StoreItemStyle.STYLE_IMAX67 -> ScreenUtils.getScreenWidth()
            else -> ScreenUtils.dpToPx(240f)
        }
        cover.layoutParams.height = height

        //adjust the flag position
        val flag = findViewById<View>(R.id.flag)
        // The bottom margin in dp puts the flag view relative to the cover, e.g. 92dp under the
        // 126dp XPAN cover and 148dp under the default 240dp cover.
        val mb = when (film.storeStyle) {
            StoreItemStyle.STYLE_120 -> 171.5f
            StoreItemStyle.STYLE_XPAN -> 92f
            StoreItemStyle.STYLE_IMAX67 -> 171.5f
            else -> 148f
        }
        // The flag gets zero height and full width, so only its margin decides where it sits.
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
        params.setMargins(0, 0, 0, ScreenUtils.dpToPx(mb))
        flag.layoutParams = params
        // Only the first top poster is loaded; with no posters the cover stays without an image.
        if (film.topPoster.size > 0) {
            ImageLoaderFactory.forActivity(this@FilmDetailActivity)
                .setUrl(film.topPoster[0])
                .into(cover)
        }
        // The layout must host fragments of exactly these types under these ids, or the casts
        // throw.
        val cardFragment =
            supportFragmentManager.findFragmentById(R.id.card) as FilmDetailCardFragment
        val panelFragment =
            supportFragmentManager.findFragmentById(R.id.panel) as FilmDetailPanelFragment
        cardFragment.bindFilmDetail()
        panelFragment.refreshButtons()
        panelFragment.setOnEventListener(object : FilmDetailPanelFragment.OnEventListener {

            override fun onUseClicked() {
                LogUtils.i("FilmDetail use btn: ${film.name}")
                // The activity is finished first; the store service callback then posts
                // STORE_KEY_USE_FILM with the tip and calls finish again.
                lifecycleScope.launch {
                    finish()
                    Axis.getService(StoreService::class.java)?.toCameraPage(this@FilmDetailActivity, film.tip,false) {
                        RxBus.getInstance().post("STORE_KEY_USE_FILM", film.tip)
                        finish()
                    }
                }
            }

            override fun onTryUseClicked() {
                LogUtils.i("FilmDetail try btn: ${film.name}")
                lifecycleScope.launch {
                    // The true argument opens the camera page in trial mode, and the callback
                    // posts STORE_KEY_TRY_FILM instead.
                    Axis.getService(StoreService::class.java)?.toCameraPage(this@FilmDetailActivity, film.tip, true) {
                        RxBus.getInstance().post("STORE_KEY_TRY_FILM", film.tip)
                        finish()
                    }
                }
            }

            override fun onBuyClicked() {
                val filmName = film.name
                LogUtils.i("FilmDetail buy: $filmName")
                val buyMap = HashMap<String, String>()
                buyMap["film"] = filmName
                StatisticsDispatcher.getInstance().logEventWithParams("StoreView_BuyOnClick", "", buyMap)

                // The purchase runs on the main dispatcher under the scope job, so onDestroy
                // cancels it, with a quantity of 1.
                val newContext = CoroutineScope(Dispatchers.Main + scope)
                newContext.launch {
                    Axis.getService(UserCenterService::class.java)?.purchase(this@FilmDetailActivity, film, 1)
                }
            }


            override fun onProClicked() {
                lifecycleScope.launch {
                    try {
                        LogUtils.i("在试用到期页点击订阅 VIP 按钮")
                        // With no user-center service or subscription manager the coroutine just
                        // returns, and exceptions from subscribePay are only logged.
                        val subscriptionManager =
                            Axis.getService(UserCenterService::class.java)?.subscriptionManager ?: return@launch
                        val result = subscriptionManager.subscribePay(this@FilmDetailActivity, 1)
                    } catch (e: Exception) {
                        LogUtils.d("订阅失败", e)
                    }


                }
            }



        })

        //deal with scroll event
        val navContent = findViewById<RelativeLayout>(R.id.nav_content)
        val scrollView = findViewById<FilmDetailScrollView>(R.id.scrollview)
        // Each scroll change recomputes the nav bar opacity from the vertical offset.
        scrollView.setOnScrollListener { scrollY ->
            onScrollAlpha(navContent, shapedView, scrollY)
        }
        // The observer fires for every new bought-film list while this activity's lifecycle is
        // active and keeps the shown purchase state current.
        viewModel?.queryBoughtFilmPhoto()?.observe(this) {
            syncBoughtState(film, cardFragment, panelFragment, it)
        }
        // Pushes the nav bar below the status bar, and the shaped view is then sized to that same
        // status bar height.
        StatusBarUtils.addTopMargin(findViewById(R.id.nav))
        // match the shaped view height to the status bar height
        shapedView.layoutParams.height = StatusBarUtils.getStatusBarHeight()


    }

    private fun onShareClick(v: View?) {
        // Without a network connection a toast is shown instead of the share dialog.
        if (!NetworkUtils.isConnected()) {
            ToastHelper.show(R.string.common_check_network_for_share)
        } else {
            shareDialog?.show()
        }
    }

    /**
     * 点击反馈按钮
     */
    private fun onFeedbackClick(film: Film, v: View) {
        Axis.getService(SettingService::class.java)?.toFeedback(this, film.name)
    }

    /**
     * 随着滚动更改Nav的透明度
     */
    private fun onScrollAlpha(navContent: RelativeLayout, shapedView: View, scrollY: Int) {
        // Opacity grows linearly over the first 300px of scroll: scrollY 150 gives 0.5, and 300
        // gives 1.
        val alpha = scrollY / 300f
        navContent.alpha = alpha
        shapedView.alpha = alpha
    }

    private fun syncBoughtState(film: Film,
                                cardFragment: FilmDetailCardFragment,
                                panelFragment: FilmDetailPanelFragment,
                                list: ArrayList<FilmPhotoBean>) {
        LogUtils.i("详情页监听到数据更新")
        // Only entries with the same tip and a differing isBuy cause work: the flag is copied onto
        // the shared film and both fragments redraw.
        list.forEach {
            if (it.film!!.tip == film.tip && it.film!!.isBuy != film.isBuy) {
                LogUtils.i("其中一项数据是当前的 film 而且购买的状态不同，则刷新当前 film")
                film.isBuy = it.film!!.isBuy
                cardFragment.bindFilmDetail()
                panelFragment.refreshButtons()
            }
        }
    }


    /**
     * nav back button
     *
     * @param v view of the back button
     */
    private fun onBackClick(v: View) {
        finish()
    }


    override fun onDestroy() {
        super.onDestroy()
        // The web view's sdk is cleared before the view is destroyed.
        webView?.sdk?.clear()
        webView?.apply {
            destroy()
        }
        Sly.unSubscribe(this)
        // Cancels the purchase coroutine started from onBuyClicked if it is still running.
        scope.cancel()
        disposable?.dispose()
        disposable = null
        shareDialog = null
    }

    private fun loadLoadingAnimation() {
        // onError is empty, so if decoding fails the web view never loads shareUrl.
        SVGAParser(applicationContext).decodeFromAssets("svga/film_detail_loading.svga",
            object : SVGAParser.ParseCompletion {

                override fun onError() {}

                override fun onComplete(videoItem: SVGAVideoEntity) {
                    // The decoded animation is set on the loading view and started, then handed to
                    // the web view before the page load begins.
                    val loadingView: SVGAImageView? = findViewById(R.id.loading)
                    loadingView?.setVideoItem(videoItem)
                    val throttler = findViewById<SVGAImageView>(R.id.loading)
                    throttler?.startAnimation()
                    webView?.loadingView = throttler
                    webView?.loadUrl(shareUrl)
                }
            })
    }

    /**
     * init web view and load web url
     */
    private fun initWebView() {
        // If construction throws, a toast is shown and webView stays null, so every later
        // webView?. call does nothing.
        try {
            webView = FimoWebView(this)
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.d("WebView 异常: ${e.message}, 胶卷：${film.toString()}")
            ToastHelper.show(R.string.film_webview_tip)
            return
        }
        // Uses the normal layout algorithm and lets pages open zoomed out to fit their content
        // width.
        webView!!.settings?.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        webView!!.settings?.loadWithOverviewMode = true
        val layout = findViewById<RelativeLayout>(R.id.web_view_wrapper)
        layout?.addView(webView)
    }

    /**
     * show error
     */
    private fun showError(filmTip: String) {
        // Logs the failed tip, reports it as an IllegalArgumentException through the crash helper,
        // and closes the page.
        val errMsg = "this film $filmTip find error"
        LogUtils.d(errMsg)
        // report the exception
        BuglyHelper.reportException(IllegalArgumentException(errMsg))
        finish()
    }


    @MessageBinding(scheduler = 0)
    fun onMessageEvent(event: DialogEvent) {
        // Only DISMISS events act, and only on the dialog field when it holds a dialog.
        if (event.type == DialogEvent.Type.DISMISS) {
            dialog?.dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        // Share targets are refreshed each time the page becomes visible, once the share dialog
        // exists.
        shareDialog?.setShowItem(ShareUtils.getShareFlags(this))
    }

    fun initData() {}
}
