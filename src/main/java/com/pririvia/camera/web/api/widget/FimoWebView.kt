/*
 * A WebView that sets itself up for the app's H5 pages and links them to a JSSDK bridge. Every
 * constructor runs init. init enables JavaScript, DOM storage and caching, tags the user agent
 * with the app version, and installs FCWebViewClient and FCWebChromeClient. It then fetches a
 * JSSDK through Axis and exposes it to page scripts as FCSDKAndroid. The view setters pass each
 * assigned view on to the chrome client and the bridge. The resume event reaches the bridge only
 * if this view is registered as a lifecycle observer.
 */
package com.pririvia.camera.web.api.widget

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.pririvia.camera.web.api.WebService

import com.blankj.utilcode.util.AppUtils

import tv.athena.core.axis.Axis

class FimoWebView : WebView, LifecycleObserver {

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    /**
     * Assigned in init; the view setters below read it, which works because init runs in every
     * constructor.
     */
    lateinit var sdk : JSSDK

    private var mWebChromeClient : FCWebChromeClient? = null

    var progress: ProgressBar? = null
    set(value) {
        mWebChromeClient?.progress = value
        field = value
    }

    var titleView: TextView? = null
    set(value) {
        sdk.titleView = value
        mWebChromeClient?.titleView = value
        field = value
    }

    var loadingView: View? = null
    set(value) {
        // Assigning a loading view makes this web view fully transparent.
        alpha = 0f
        sdk.loadingView = value
        field = value
    }

    var statusBar : View? = null
    set(value) {
        sdk.statusBar = value
        field = value
    }

    var shareView : ImageView? = null
    set(value) {
        sdk.shareView = value
        field = value

    }

    interface OnScrollChangedCallback {
        fun onScroll(l: Int, t: Int, oldl: Int, oldt: Int)
    }


    fun setGalleryPickResult(expendData: String, photoUri: Uri) {
        sdk.setGalleryPickResult(expendData, photoUri)
    }

    var onScrollChangedCallback: OnScrollChangedCallback? = null

    /**
     * Forwards every scroll to the optional callback after the default handling.
     */
    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        onScrollChangedCallback?.onScroll(l, t, oldl, oldt)
    }

    @SuppressLint("JavascriptInterface", "SetJavaScriptEnabled")
    private fun init(context : Context) {
        rootView?.setBackgroundColor(0x00000000)
        rootView?.background?.alpha = 0

        val webSettings = settings

        val userAgentString = webSettings?.userAgentString ?: ""

        // Appends a space and fimo(<app version name>) to the existing user agent, or to an empty
        // string if there is none.
        webSettings?.userAgentString = "$userAgentString fimo(${AppUtils.getAppVersionName(context.packageName)})"

        webSettings?.run {
            javaScriptEnabled = true
            cacheMode = WebSettings.LOAD_DEFAULT
            domStorageEnabled = true

            useWideViewPort = true
            loadWithOverviewMode = true

            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS

            // App cache and database files both go under the webviewCache folder in the app's
            // cache directory.
            setAppCachePath(context.cacheDir.absolutePath + "/webviewCache")
            setAppCacheEnabled(true)

            databasePath = context.cacheDir.absolutePath + "/webviewCache"
            databaseEnabled = true


        }

        webViewClient = FCWebViewClient()

        mWebChromeClient = FCWebChromeClient()

        setWebChromeClient(mWebChromeClient)

        // This is a static call, so it turns off remote debugging for every WebView in the
        // process, not just this one.
        setWebContentsDebuggingEnabled(false)

        // Asks getJSSDK for a bridge for this Context and points the bridge back at this view.
        sdk = Axis.getService(WebService::class.java)?.getJSSDK(context)!!
        sdk.webView = this

        // Page scripts reach the bridge's annotated methods through the global name FCSDKAndroid.
        addJavascriptInterface(sdk, "FCSDKAndroid")


    }

    // 页面 resume 时通知 JSSDK
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onActivityResume() {
        sdk.onResume()
    }
}
