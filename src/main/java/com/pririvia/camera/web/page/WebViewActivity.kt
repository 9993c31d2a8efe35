/*
 * Hosts a web page in an activity. It reads the target url and the title-bar and share options
 * from the launching intent, connects the web view to the navigation bar, share button, progress
 * bar and error panel, and then loads the page. It subscribes to the Sly message bus on create and
 * unsubscribes on destroy, passing bind-phone, upload and load-status results into the web view's
 * sdk. A back press goes first to the page history, then to the sdk, and only then closes the
 * activity. Subclasses override url, shareEnabled and the layout to reuse this flow.
 */
package com.pririvia.camera.web.page

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.WebSettings
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.Group

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.pririvia.camera.album.api.event.UploadFilmAlbumResultEvent
import com.pririvia.camera.common.app.FimoBaseActivity
import com.pririvia.camera.common.widget.FimoButton
import com.pririvia.camera.person.api.event.BindPhoneResultEvent
import com.pririvia.camera.person.api.event.UploadSampleResultEvent
import com.pririvia.camera.sample.api.event.UploadPhotoResultEvent
import com.pririvia.camera.sharelibrary.dialog.ShareDialog
import com.pririvia.camera.web.R
import com.pririvia.camera.web.api.event.WebLoadStatusEvent
import com.pririvia.camera.web.api.widget.FimoWebView
import com.pririvia.lib.share.LibUMengShareHelper

import app.camera.util.BuglyHelper
import app.camera.util.StatusBarUtils
import share.util.ShareUtils
import ui.toast.FimoToast

import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly

open class WebViewActivity : FimoBaseActivity() {
    companion object {
        const val K_URL = "key_url"
        const val KEY_HAS_TITLE_BAR = "key_has_title_bar"
        const val KEY_SHARE = "key_share"

        /**
         * Always starts this class, not a subclass. The defaults give no share button and a
         * visible title bar.
         */
        fun launch(context: Context, url: String, shareEnable: Boolean = false, hasTitleBar: Boolean = true) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra(K_URL, url)
            intent.putExtra(KEY_HAS_TITLE_BAR, hasTitleBar)
            intent.putExtra(KEY_SHARE, shareEnable)
            context.startActivity(intent)
        }
    }

    lateinit var webview: FimoWebView
    open var shareEnabled: Boolean = false

    private var paused: Boolean = false

    var shareDialog: ShareDialog? = null
    open var url: String = ""
    open var hasTitleBar: Boolean = true
    /**
     * A non-empty data uri wins over the extras. Its url query parameter sets url, the title bar
     * shows only when type equals webview, and sharing is turned off. For example,
     * ?type=webview&url=X shows the bar and loads X, while a uri without type hides the bar.
     * Without a data uri, url changes only when the extra is non-empty, so a subclass default
     * survives. An exception is reported and leaves earlier values in place.
     */
    private fun handleIntent(intent: Intent?) {
        if (null == intent) return
        try {
            val dataUri = intent.dataString
            if (null != dataUri && !dataUri.isEmpty()) {
                val uri = Uri.parse(dataUri)
                hasTitleBar = uri.getQueryParameter("type") == "webview"
                url = uri.getQueryParameter("url") ?: ""
                shareEnabled = false
            } else {
                val tempUrl = intent.getStringExtra(K_URL)
                if (!tempUrl.isNullOrEmpty()) {
                    url = intent.getStringExtra(K_URL)!!
                }
                shareEnabled = intent.getBooleanExtra(KEY_SHARE, false)
                hasTitleBar = intent.getBooleanExtra(KEY_HAS_TITLE_BAR, true)
            }
        } catch (e: Exception) {
            BuglyHelper.reportException(e)
        }
    }

    override fun onLayoutReady() {
        //do nothing
    }

    override fun onInitViews() {
        super.onInitViews()
        findViewById<ImageView>(R.id.nav_back).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.status_bar_view).setOnClickListener {
            //不做任何响应，防止穿透点击
        }
        findViewById<FimoButton>(R.id.network_error_back)?.setOnClickListener { onBackPressed() }
        // Reloads the current page and hides the error panel again, which showNetworkError makes
        // visible after a failed load event.
        findViewById<FimoButton>(R.id.network_error_reload)?.setOnClickListener {
            webview.reload()
            findViewById<Group>(R.id.network_error_group)?.visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 第三方分享的回调（U-Meng）
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null)
            LibUMengShareHelper.onActivityResult(this, requestCode, resultCode, data)
        // Only request code 68 with RESULT_OK is handled. Both the photo uri and the expend data
        // extra must be present; otherwise the method returns without passing anything to the
        // page.
        if (requestCode == 68 && resultCode == Activity.RESULT_OK) {
            val photoUri = data?.getParcelableExtra<Uri>("ext_pick_photo_path") ?: return
            val expendData = data?.getStringExtra("ext_expend_data") ?: return
            LogUtils.i("WebView","photoUri: $photoUri, expendData: $expendData")
            webview.setGalleryPickResult(expendData, photoUri)
        }
    }

    /**
     * The page history is tried first. Then the sdk may take the press by returning true. Only if
     * neither handles it does the activity close.
     */
    override fun onBackPressed() {
        if (webview.canGoBack()) {
            webview.goBack()
            return
        }
        if (!webview.sdk.onReqBack()) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Intent values are read before anything below uses url, hasTitleBar or shareEnabled,
        // including subclass overrides of url.
        handleIntent(intent)
        Sly.subscribe(this)
        // If base creation throws, the user sees a toast and the activity finishes before any view
        // lookup. In that case webview is never assigned, which onDestroy checks for.
        try {
            super.onCreate(savedInstanceState)
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.d("WebView 异常: ${e.message}, 打开连接: $url")
            FimoToast.showToast(R.string.web_webview_tip)
            finish()
            return
        }
        shareDialog = ShareDialog(this)
        // A fimoWebviewStyle query value of fullScreen overrides the intent and hides the title
        // bar, as in page?fimoWebviewStyle=fullScreen.
        if (url.isNotEmpty()) {
            try {
                val uri = Uri.parse(url)
                uri.getQueryParameter("fimoWebviewStyle")?.let {
                    if (it == "fullScreen") {
                        hasTitleBar = false
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        findViewById<RelativeLayout>(R.id.nav)?.visibility = if (hasTitleBar) View.VISIBLE else View.GONE
        // The status bar spacer is resized to the cached top inset only when the nav view reports
        // a positive safe inset.
        if (StatusBarUtils.getSafeInsetTop(findViewById(R.id.nav)) > 0) {
            findViewById<View>(R.id.status_bar_view).layoutParams.height = StatusBarUtils.getCachedInsetTop()
        }
        // webview must be assigned here because onStart, onBackPressed, onKeyDown and every
        // message handler use it. Its views and the lifecycle observer are set before
        // loadInitialUrl.
        this.webview = findViewById(R.id.webview)
        webview.titleView = findViewById(R.id.nav_title_view)
        webview.shareView = findViewById(R.id.nav_share_view)
        webview.statusBar = findViewById(R.id.status_bar_view)
        webview.progress = findViewById(R.id.progressBar)
        webview.settings?.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        webview.settings?.loadWithOverviewMode = true
        lifecycle.addObserver(webview)

        // With an empty url nothing loads and the share button keeps its state from the layout.
        if (url.isNotEmpty()) {
            // Sharing needs a network connection. The shared link is the value of url at the
            // moment the button is tapped.
            if (shareEnabled) {
                findViewById<ImageView>(R.id.nav_share_view).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.nav_share_view).setOnClickListener {
                    val isNetWork = NetworkUtils.isConnected()
                    if (!isNetWork) {
                        FimoToast.showToast(R.string.share_check_network_for_share)
                        return@setOnClickListener
                    }
                    shareDialog?.setShareLink(url, "FIMO", getString(R.string.share_default_des), R.mipmap.default_share_logo)?.show()
                }
            } else {
                findViewById<ImageView>(R.id.nav_share_view).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.nav_share_view).setOnClickListener {
                    // 空方法，用于处理事件穿透
                }
            }
            loadInitialUrl()
        }
    }

    private fun loadInitialUrl() {
        if (url.isNotEmpty())
            webview.loadUrl(url)
    }

    override fun getLayoutId(): Int = R.layout.web_activity_webview

    /**
     * The isInitialized check covers the early finish in onCreate, where webview was never
     * assigned. The sdk is cleared before the view is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (this::webview.isInitialized) {
            webview.sdk.clear()
            webview.destroy()
        }
        shareDialog = null
        Sly.unSubscribe(this)
    }

    /**
     * When the sdk accepts the back request, super is not called and false is returned. When the
     * sdk declines, and for every other key, the base class handles the event.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!webview.sdk.onReqBack())
                return super.onKeyDown(keyCode, event)
        } else {
            return super.onKeyDown(keyCode, event)
        }
        return false
    }

    /**
     * Passes the uuid and success flag to the sdk. The remaining handlers pass their event fields
     * to the sdk in the same way.
     */
    @MessageBinding(scheduler = 0)
    fun onMessageEvent(event: BindPhoneResultEvent) {
        webview.sdk.onBindPhoneResult(event.uuid, event.isSuccess)
    }

    /**
     * A new intent updates url and the flags but does not reload the page or update the bars.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * paused gates WebLoadStatusEvent handling. Failures that arrive between onPause and onResume
     * are logged and dropped, so the error panel is not shown for them.
     */
    override fun onPause() {
        super.onPause()
        paused = true
    }

    override fun onResume() {
        super.onResume()
        paused = false
    }

    /**
     * Share flags are read again on every start and given to both the dialog and the sdk.
     */
    override fun onStart() {
        super.onStart()
        val shareFlags: Int = ShareUtils.getShareFlags(this)
        shareDialog?.setShowItem(shareFlags)
        webview.sdk.setShareItem(shareFlags)
    }

    @MessageBinding(scheduler = 0)
    fun onMessageEvent(event: UploadSampleResultEvent) {
        webview.sdk.onUploadSampleSuccess(event.uuid, event.isSuccess)
    }

    @MessageBinding(scheduler = 0)
    fun onMessageEvent(event: UploadPhotoResultEvent) {
        webview.sdk.onUploadPhotoResult(event.uuid, event.data, event.isSuccess, event.errorMsg, event.errorCode)
    }

    @MessageBinding(scheduler = 0)
    fun onMessageEvent(event: UploadFilmAlbumResultEvent) {
        webview.sdk.onUploadFilmAlbumResult(event.uuid, event.code, event.msg)
    }

    /**
     * Only failures trigger a response. A success event leaves an error panel that is already
     * showing visible until reload is tapped.
     */
    @MessageBinding(scheduler = 0)
    fun onMessageEvent(event: WebLoadStatusEvent) {
        if (paused) {
            LogUtils.i("dev_user", "暂停中，不进行处理。[$url] $event")
            return
        }
        if (!event.isSuccess) {
            showNetworkError()
            LogUtils.i("dev_user", "onMessageEvent: failure [$url]")
        }
    }

    private fun showNetworkError() {
        findViewById<Group>(R.id.network_error_group)?.visibility = View.VISIBLE
    }
}
