/*
 * Bridges a web page running in a WebView to native app features. Most @JavascriptInterface
 * methods receive one JSON string holding a "uuid" and an "options" payload. parseArgs splits that
 * string, the method does its native work through services looked up with Axis, and sendToWeb
 * replies by calling window.FCSDK.$native.onmessage with the same uuid. Bridge calls arrive off
 * the main thread, so UI work is posted to the main thread or run in coroutines, and replies are
 * posted onto the WebView. Some flows finish later: share results wait in pendingShareUuid until
 * onResume, back presses and in-app login reuse uuids stored earlier, and picker, upload and
 * bind-phone results come back through the override callbacks that carry a uuid.
 */
package com.pririvia.camera.web.widget

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.webkit.JavascriptInterface
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.pririvia.camera.album.api.AlbumService
import com.pririvia.camera.album.api.bean.Image
import com.pririvia.camera.album.api.bean.ImagePreviewType
import com.pririvia.camera.common.util.VibrateUtils
import com.pririvia.camera.common.widget.LoadingDialog
import com.pririvia.camera.data.api.DataService
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.ICommonViewModel
import com.pririvia.camera.data.api.bean.IFilmPhotoRepository
import com.pririvia.camera.film.api.FilmService
import com.pririvia.camera.gallery.picker.config.GalleryConfig
import com.pririvia.camera.good.api.GoodService
import com.pririvia.camera.good.api.bean.Good
import com.pririvia.camera.init.api.InitService
import com.pririvia.camera.person.api.PersonService
import com.pririvia.camera.sample.api.SampleService
import com.pririvia.camera.setting.api.SettingService
import com.pririvia.camera.sharelibrary.dialog.ShareDialog
import com.pririvia.camera.sharelibrary.helper.SystemShareHelper
import com.pririvia.camera.usecenter.api.UserCenterService
import com.pririvia.camera.usecenter.api.bean.PurchaseResult
import com.pririvia.camera.usecenter.api.bean.User
import com.pririvia.camera.usecenter.api.listener.OnLoginCallback
import com.pririvia.camera.web.R
import com.pririvia.camera.web.api.widget.JSSDK
import com.pririvia.camera.web.bean.GoodWrapper
import com.pririvia.camera.web.page.WebViewActivity
import com.google.gson.Gson
import app.stats.StatisticsDispatcher
import app.camera.usecenter.UserCenterStore
import app.thread2.DelayedTasks
import app.camera.util.BitmapFileWriter
import app.camera.util.BuglyHelper
import app.camera.util.DeviceUtils
import app.camera.util.LocaleHelper
import app.camera.util.RxBus
import app.camera.util.StatusBarUtils
import app.log.logSimpleNameDebug
import app.camera.util.UserSession
import app.web.bitmap.BitmapUtils
import gallery.picker.GalleryPicker
import share.util.ShareUtils
import app.device.AppPreferences
import ui.toast.FimoToast as AppToast
import app.lib.share.ShareCallback
import com.blankj.utilcode.util.DeviceUtils as UtilDeviceUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject
import tv.athena.core.axis.Axis
import tv.athena.util.toast.ToastUtil

class JSSDKImpl(val context: Context) : JSSDK() {
    /**
     * Uuid registered by webviewBack. onReqBack answers it with an empty message on each reported
     * back press, and it stays set until webviewBack is called again.
     */
    var backUuid: String? = null                //返回键响应
    /**
     * Uuid stored by userTokenInvalidInApp and answered with an empty message by
     * sendEmptyToInAppUuid. It is never cleared here, so repeated calls reuse it.
     */
    var inAppUuid: String? = null               // 登录在DIALOG弹出
    /**
     * Set together with awaitingShareResult when a share sheet or dialog is launched. onResume
     * replies "1" to it and resets both, while failure paths clear both and reply "0" at once.
     * Only one share can be pending, because a second share overwrites the first uuid.
     */
    var pendingShareUuid: String? = null         // 等待分享结果时暂存的 uuid
    var awaitingShareResult: Boolean = false    // 标记是否在等待分享结果
    /**
     * Created with the object and reused by share's link branch. clear() sets it to null, after
     * which that branch and setShareItem do nothing.
     */
    var shareDialog: ShareDialog? = ShareDialog(context)
    /**
     * Built lazily on the first showLoading call and kept for reuse.
     */
    private var loadingDialog: LoadingDialog? = null

    // 展示加载动画
    private fun showLoading() {
        // The dialog is made non-cancelable so the user cannot close it; only runDismissLoading
        // does.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(context, "svga/loading_normal.svga")
        }
        loadingDialog?.setCancelable(false)
        loadingDialog?.show()
    }

    /**
     * arg is spliced in as a raw JavaScript expression, not quoted, so callers must pass valid JS.
     * RESULT_TRUE arrives as the string '1', an unquoted 1 as a number, true as a boolean and Gson
     * output as an object or array. For uuid abc and arg "1" the page runs onmessage('abc', "1").
     * An empty arg calls onmessage with the uuid alone, and nothing is sent when there is no
     * webView.
     */
    private fun sendToWeb(uuid: String, arg: String) {
        if (webView == null) {
            return
        }
        if (arg.isNotEmpty()) {
            // evaluateJavascript has to run on the WebView's thread, and this is called from
            // bridge and IO threads, so the call is posted to the view's queue.
            webView!!.post {
                webView!!.evaluateJavascript("javascript:window.FCSDK.\$native.onmessage('$uuid', $arg)", null)
            }
        } else {
            webView!!.post {
                webView!!.evaluateJavascript("javascript:window.FCSDK.\$native.onmessage('$uuid')", null)
            }
        }
    }

    //取消加载动画
    fun runDismissLoading() {
        // Closes the dialog made by showLoading; it does nothing if showLoading never ran.
        loadingDialog?.dismiss()
    }

    private fun logError(tag: String, e: Exception) {
        LogUtils.d("JSSDK Error, $tag, $e")
    }

    /**
     * Public route for other classes, and the companion helper, to answer a web request once their
     * own work finishes.
     */
    fun postResult(uuid: String, arg: String) = sendToWeb(uuid, arg)

    // 购买电影胶卷
    fun buyFilmOf(tip: String?) {
        // Null or empty tips are dropped, which also covers openFilmSvga when no film matches its
        // tip.
        if (tip.isNullOrEmpty()) {
            return
        }
        // buyFilm is called inside a Main-dispatched coroutine, so this method may be called from
        // any thread.
        CoroutineScope(Dispatchers.Main).launch {
            val dataService = Axis.getService(DataService::class.java)
            dataService?.commonViewModel(context)?.let {
                it.buyFilm(tip)
            }
        }
    }

    // 解析JS传递参数
    private fun parseArgs(tag: String, arg: String): SdkArgs {
        // Expects text like {"uuid":"abc","options":...}. A missing "uuid" throws, while a missing
        // "options" gives an empty string. When options is a JSON object, optString returns its
        // JSON text, which callers parse again. Any failure is logged under tag and yields two
        // empty strings, so callers carry on and reply to an empty uuid.
        return try {
            val jsonObject = JSONObject(arg)
            val uuid = jsonObject.getString("uuid")
            val options = jsonObject.optString("options")
            SdkArgs(uuid, options)
        } catch (e: Exception) {
            logError(tag, e)
            SdkArgs("", "")
        }
    }

    override fun clear() {
        // Disposes mDisposable if it is still live, then drops loadingView and shareDialog, so
        // later calls that reach them through ?. become no-ops.
        mDisposable?.also {
            if (!it.isDisposed) {
                it.dispose()
            }
            mDisposable = null
        }
        loadingView = null
        shareDialog = null
    }

    //clickStatusBar
    @JavascriptInterface
    fun clickStatusBar(args: String) {
        val (uuid, _) = parseArgs("clickStatusBar", args)
        // Each call replaces the status bar's click listener, so only the latest uuid is answered,
        // with an empty message on every tap. Without a statusBar nothing happens and no reply is
        // sent.
        if (statusBar != null) {
            statusBar!!.setOnClickListener {
                sendToWeb(uuid, "")
            }
        }
    }

    //feedback
    @JavascriptInterface
    fun feedback(args: String) {
        // Opens the feedback screen; args are ignored and no reply is sent.
        Axis.getService(SettingService::class.java)?.toFeedback(context)
    }

    //filmData
    @JavascriptInterface
    fun filmData(args: String) {
        val (uuid, _) = parseArgs("filmData", args)
        // LiveData observation has to start on the main thread, so the lookup is posted there. A
        // context that is not a FragmentActivity gets no reply.
        DelayedTasks.postToMain {
            val activity = context as? FragmentActivity ?: return@postToMain
            // The observer is bound to the activity's lifecycle and fires on every change of the
            // film list. The page therefore gets the whole list as Gson JSON each time, not just
            // once, and each filmData call adds another observer.
            Axis.getService(DataService::class.java)?.getCommonViewModel(activity)?.queryAllFilm()
                    ?.observe(activity, Observer { list ->
                        sendToWeb(uuid, Gson().toJson(list).toString())
                    })
        }
    }

    //hideLoading
    @JavascriptInterface
    fun hideLoading(args: String?) {
        // Restores the WebView's full opacity and hides the loading view on the main thread; no
        // reply is sent.
        DelayedTasks.postToMain {
            webView?.alpha = 1.0f
            loadingView?.visibility = View.GONE
        }
    }

    //imagePreview
    @JavascriptInterface
    fun imagePreview(args: String?) {
        if (args == null) {
            return
        }
        val (_, optionText) = parseArgs("imagePreview", args)   //{\"images\":[\"/1.jpg\",\"/2.jpg\",\"/3.jpg\"],"index":2}
        try {
            // If "images" is absent, optJSONArray yields null and length() throws. That, a context
            // that is not an Activity, or bad JSON lands in the catch and is reported instead of
            // escaping the bridge call. A missing index reads as 0.
            val option = JSONObject(optionText)
            val imageArray = option.optJSONArray("images")
            val index = option.optInt("index")
            val imageData = ArrayList<Image>()
            var i = 0
            val len = imageArray.length()
            // The do-while body runs once before its test, so the len > 0 guard keeps an empty
            // array from reading index 0. For ["/1.jpg","/2.jpg"] it adds two Images, each with
            // null as its first argument and the path as its second.
            if (len > 0) {
                do {
                    imageData.add(Image(null, imageArray.optString(i)))
                } while (++i < len)
            }
            Axis.getService(AlbumService::class.java)?.preview(context as Activity, imageData, index, ImagePreviewType.FILMDETAIL)
        } catch (e: Exception) {
            BuglyHelper.reportException(e)
        }
    }

    //info
    @JavascriptInterface
    fun info(args: String) {
        // Destructuring takes only the uuid; options are ignored.
        val (uuid) = parseArgs("info", args)
        val countryCode = DeviceUtils.getCountry(context)
        val deviceName = UtilDeviceUtils.getManufacturer() + "(" + UtilDeviceUtils.getModel() + ")"
        val deviceModelName = DeviceUtils.getBrand() + ' ' + DeviceUtils.getModel()
        val appVersionShort = DeviceUtils.getVersionName(context)
        val uuidShort = UtilDeviceUtils.getUniqueDeviceId()
        val osName = "Android"
        val systemVersion = UtilDeviceUtils.getSDKVersionName()
        val appBundleId = context.packageName
        // Only two values are reported: "zh" for simplified Chinese and "en" for everything else,
        // including other Chinese variants.
        val lang = if (LocaleHelper.isSimplifiedChinese()) "zh" else "en"
        val jsonObject = JSONObject()
        // When no user is stored, user is null, and org.json's put with a null value removes the
        // key. userName, userIcon and token are then absent from the reply instead of being null.
        val user: User? = Axis.getService(UserCenterService::class.java)?.getUserInfoFromSp()
        try {
            jsonObject.put("countryCode", countryCode)
            jsonObject.put("deviceName", deviceName)
            jsonObject.put("deviceModelName", deviceModelName)
            jsonObject.put("appVersionShort", appVersionShort)
            jsonObject.put("UUID", uuidShort)
            jsonObject.put("systemName", osName)
            jsonObject.put("systemVersion", systemVersion)
            jsonObject.put("appBundleId", appBundleId)
            jsonObject.put("lang", lang)
            jsonObject.put("platform", 2)
            jsonObject.put("channel", "Android-GM")
            jsonObject.put("env", "production")
            jsonObject.put("userName", user?.name)
            jsonObject.put("userIcon", user?.avatar)
            jsonObject.put("token", user?.token)
            jsonObject.put("headerSafeAreaHeight", StatusBarUtils.getCachedInsetTop())

            val subscribe = user?.subscribe
            if (subscribe != null) {
                val subscribeJsonObject = JSONObject()
                // valid is sent as 1 or 0 instead of a boolean. The whole subscribe object appears
                // only when the stored user has one.
                subscribeJsonObject.put("valid", if (subscribe.valid) 1 else 0)
                subscribeJsonObject.put("endTime", subscribe.endTime)
                subscribeJsonObject.put("forever", subscribe.forever)
                subscribeJsonObject.put("sku", subscribe.sku)
                subscribeJsonObject.put("purchaseToken", subscribe.purchaseToken)
                subscribeJsonObject.put("type", subscribe.type)
                jsonObject.put("subscribe", subscribeJsonObject)
            }
        } catch (e: Exception) {
            // A failed put is only logged; the fields added before it are still sent.
            logError("info", e)
        }
        val jsonValue = jsonObject.toString()
        sendToWeb(uuid, jsonValue)
    }

    // ip
    @JavascriptInterface
    fun ip(args: String) {
        val (uuid) = parseArgs("ip", args)
        val ip = UserSession.getIp()
        // Wrapped in quotes so the page receives a JS string; with no ip it gets an empty string.
        sendToWeb(uuid, "\"${ip ?: ""}\"")
    }

    // log
    @JavascriptInterface
    fun log(args: String) {
        val (_, msg) = parseArgs("log", args)
        // Page log lines go to the app log with a [web] prefix; no reply is sent.
        LogUtils.i("[web] $msg")
    }

    //purchase    微信支付
    @JavascriptInterface
    fun purchase(args: String) {
        // When offline, a toast is shown and the page gets no reply for this uuid.
        if (!UserSession.isNetworkConnected()) {
            AppToast.show(com.pririvia.camera.usecenter.R.string.common_check_network)
            return
        }
        val (sendUUIDStr, optionsStr) = parseArgs("purchase", args)

        showLoading()
        val compositeDisposable = io.reactivex.rxjava3.disposables.CompositeDisposable()
        val payCallback = PurchaseCallback(compositeDisposable, this, sendUUIDStr)
        // The subscription to the "usercenter_wechat_pay" bus event is made before payment starts,
        // so a result cannot arrive unheard. A non-empty string counts as success and is passed
        // on, while an empty or null value, or an error on the stream, counts as failure. The
        // subscription is held in compositeDisposable, which PurchaseCallback also receives.
        compositeDisposable.add(RxBus.getInstance().getObservable("usercenter_wechat_pay")
                .subscribe({
                    val result = it as String?
                    LogUtils.i("确认支付？${!result.isNullOrEmpty()}，监听器状态：${payCallback != null}")
                    if (result.isNullOrEmpty()) {
                        payCallback.fail()
                    } else {
                        payCallback.success(result)
                    }
                }, {
                    payCallback.fail()
                }))

        // payWithWechat is started on the main dispatcher with the parsed uuid and options rebuilt
        // as SdkArgs.
        CoroutineScope(Dispatchers.Main).launch {
            payWithWechat(SdkArgs(sendUUIDStr, optionsStr), this@JSSDKImpl, payCallback)
        }
    }

    //purchaseFilm
    @JavascriptInterface
    fun purchaseFilm(args: String) {
        val (uuid, options) = parseArgs("purchaseFilm", args)
        // All replies are quoted strings. "1" means success, and "0" means a null result, an
        // error, a cancel or a context that is not a FragmentActivity. "-1" means already owned,
        // "-2" means no token or logged out, and "-3" means the film is not prepared.
        if (context is FragmentActivity) {
            CoroutineScope(Dispatchers.IO).launch {
                // The token check runs first, so a logged-out user gets "-2" without any purchase
                // attempt.
                if (UserCenterStore.getToken().isEmpty()) {
                    LogUtils.d("JSSDK", "User token is empty.")
                    sendToWeb(uuid, "\"-2\"")
                    return@launch
                }
                // purchaseFilmResult runs on the main dispatcher while this IO coroutine waits for
                // its result.
                val result: PurchaseResult? = withContext(Dispatchers.Main) {
                    purchaseFilmResult(options)
                }
                if (result == null) {
                    LogUtils.d("JSSDK", "购买失败, result null")
                    sendToWeb(uuid, RESULT_FALSE)
                    return@launch
                }
                when (result.status) {
                    PurchaseResult.State.SUCCESS -> {
                        LogUtils.i("购买成功， $options")
                        sendToWeb(uuid, RESULT_TRUE)
                    }
                    PurchaseResult.State.ERROR -> {
                        LogUtils.d("JSSDK", "购买失败：result:" + result.orderId)
                        sendToWeb(uuid, RESULT_FALSE)
                    }
                    PurchaseResult.State.LOGOUT -> {
                        LogUtils.d("JSSDK", "未登录")
                        sendToWeb(uuid, "\"-2\"")
                    }
                    PurchaseResult.State.OWNED -> {
                        LogUtils.d("JSSDK", "已拥有")
                        sendToWeb(uuid, "\"-1\"")
                    }
                    PurchaseResult.State.CANCEL -> {
                        LogUtils.d("JSSDK", "取消")
                        sendToWeb(uuid, RESULT_FALSE)
                    }
                    PurchaseResult.State.NOT_PREPARED -> {
                        LogUtils.d("JSSDK", "胶卷未准备")
                        sendToWeb(uuid, "\"-3\"")
                    }
                }
            }
        } else {
            LogUtils.d("JSSDK", "上下文类型不符, ${context.javaClass.canonicalName}")
            sendToWeb(uuid, RESULT_FALSE)
        }
    }

    //purchaseVip    购买Vip，弹出统一Vip Dialog
    @JavascriptInterface
    fun purchaseVip(args: String?) {
        // When offline, a toast is shown and no reply is sent.
        if (!UserSession.isNetworkConnected()) {
            AppToast.show(com.pririvia.camera.usecenter.R.string.common_check_network)
            return
        }
        // A null args becomes "", which fails JSON parsing and leaves the uuid empty.
        val sendUUIDStr = parseArgs("purchaseVip", args ?: "").uuidText

        if (context is FragmentActivity) {
            CoroutineScope(Dispatchers.IO).launch {
                // The subscription config is cleared on IO first, then purchaseVipResult runs on
                // the main dispatcher with this uuid. A context that is not a FragmentActivity
                // gets no reply.
                Axis.getService(UserCenterService::class.java)?.subscriptionManager?.clearSubscriptionConfig()
                withContext(Dispatchers.Main) {
                    purchaseVipResult(sendUUIDStr)
                }
            }
        }
    }

    //share
    @JavascriptInterface
    fun share(args: String) {
        val (sendUUIDStr, optionsStr) = parseArgs("share", args)

        // optString returns "" for a missing key, so this default title survives only when options
        // fail to parse. In that case url and image also stay empty, no branch below runs, and the
        // page gets no reply.
        var shareTitle = "FIMO"
        var shareURL = ""
        var shareImg = ""
        try {
            val option = JSONObject(optionsStr)
            shareTitle = option.optString("title")
            shareImg = option.optString("image")
            shareURL = option.optString("url")
        } catch (e: Exception) {
            logError("share", e)
        }

        // Image-only share: there is an image but no URL, and an empty title falls back to
        // "Share". Only images starting with http or data:image are handled. Any other image
        // string returns without a reply.
        if (shareURL == "" && shareImg != "") {
            if (shareTitle == "") {
                shareTitle = "Share"
            }
            if (shareImg.indexOf("http") == 0) {    // 网络图片
                try {
                    // Glide's submit().get() blocks until the file is downloaded and may not run
                    // on the main thread, which holds here because bridge calls arrive on a
                    // background thread. The file is then handed to the system share sheet.
                    val imageFile = Glide.with(context).asFile().load(shareImg).submit().get()
                    SystemShareHelper.shareImageFile(context, imageFile, shareTitle)
                    // The system sheet reports no outcome, so success is assumed when the page
                    // resumes. Any exception instead clears the pending state and replies "0" at
                    // once.
                    awaitingShareResult = true
                    pendingShareUuid = sendUUIDStr
                } catch (e: Exception) {
                    awaitingShareResult = false
                    pendingShareUuid = null
                    sendToWeb(sendUUIDStr, RESULT_FALSE)
                    logError("share", e)
                }
                return
            }
            if (shareImg.indexOf("data:image") == 0) {    // Base64 图片
                try {
                    val bitmap = BitmapUtils.decodeBase64(shareImg)
                    // The decoded bitmap is inserted into MediaStore to get a URI that other apps
                    // can read. That URI is sent with ACTION_SEND through a chooser titled with
                    // shareTitle.
                    val path = MediaStore.Images.Media.insertImage(context.contentResolver, bitmap,
                            "FIMO_SHARE_${System.currentTimeMillis()}", null)
                    val uri = Uri.parse(path)
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "image/*"
                    intent.putExtra(Intent.EXTRA_STREAM, uri)
                    context.startActivity(Intent.createChooser(intent, shareTitle))
                    awaitingShareResult = true
                    pendingShareUuid = sendUUIDStr
                } catch (e: Exception) {
                    awaitingShareResult = false
                    pendingShareUuid = null
                    sendToWeb(sendUUIDStr, RESULT_FALSE)
                    logError("share", e)
                }
            }
            return
        }

        // Link share does not open anything at once. It makes shareView visible, and a tap on it
        // opens shareDialog. Without a shareView the request is dropped. Each call replaces the
        // click listener with the newest link and uuid.
        if (shareURL != "") {
            if (shareView == null) return
            CoroutineScope(Dispatchers.Main).launch {
                shareView?.visibility = View.VISIBLE
                shareView?.setOnClickListener {
                    // The network is checked when the user taps, not when the page calls share.
                    if (!UserSession.isNetworkConnected()) {
                        AppToast.show(R.string.share_check_network_for_share)
                        return@setOnClickListener
                    }
                    shareDialog?.setShareLink(shareURL, shareTitle, context.getString(R.string.share_default_des),
                            R.mipmap.default_share_logo)
                            ?.setShareListener(object : ShareCallback {
                                override fun onFinish() {
                                    // onFinish only marks the share as pending; onResume sends the
                                    // "1" later.
                                    awaitingShareResult = true
                                    pendingShareUuid = sendUUIDStr
                                }

                                override fun onStart() {
                                    "share failure，uuid：" + sendUUIDStr
                                    // onStart clears any pending share and replies "0" right away.
                                    awaitingShareResult = false
                                    pendingShareUuid = null
                                    sendToWeb(sendUUIDStr, RESULT_FALSE)
                                }
                            })
                            ?.show()
                }
            }
        }
    }

    override fun setShareItem(checkInstall: Int) {
        // Forwards the install-check flags to shareDialog; after clear() it does nothing.
        shareDialog?.setShowItem(checkInstall)
    }

    /**
     * Returns false when no back handler uuid is registered, including an empty one. Otherwise it
     * sends an empty message to that uuid and returns true. The uuid is kept, so every later back
     * press is forwarded too.
     */
    override fun onReqBack(): Boolean {
        val id = backUuid
        if (id.isNullOrEmpty()) {
            return false
        }
        sendToWeb(id, "")
        return true
    }

    /**
     * expendData is the raw args string that openLocalAlbum handed to the picker, so the original
     * uuid and its maxSize option come back here. The work runs on IO because decoding, scaling
     * and encoding the picked image is heavy. Bad options or an undecodable image end the
     * coroutine without any reply. A missing maxSize reads as 0 and reaches scaleBitmap as 0f.
     */
    override fun setGalleryPickResult(expendData: String, photoPath: Uri) {
        CoroutineScope(Dispatchers.IO).launch {
            val (uuid, optionsStr) = parseArgs("openLocalAlbum", expendData)
            val maxSize = try {
                JSONObject(optionsStr).optInt("maxSize")
            } catch (e: Exception) {
                logError("share", e)
                return@launch
            }
            val originBitmap = BitmapFileWriter.decodeUri(context, photoPath) ?: return@launch
            val shareBitmap = BitmapFileWriter.scaleBitmap(originBitmap, maxSize.toFloat(), true)
            val base64 = BitmapUtils.encodeBase64(shareBitmap)
            // A raw line break would end the JavaScript string literal early, so line breaks are
            // stripped before the data URL is wrapped in quotes.
            val resultStr = base64.replace("\n", "")
            sendToWeb(uuid, "\"data:image/jpeg;base64,$resultStr\"")
        }
    }

    // 页面回到前台时，把等待中的分享结果作为成功回传
    override fun onResume() {
        // Example: share sets pendingShareUuid to abc, and the user comes back from the share app.
        // This sends "1" to abc and resets both fields, so it fires once per share. If the flag is
        // set but the uuid is null, it returns and leaves the flag set.
        if (awaitingShareResult) {
            val shareUuid = pendingShareUuid ?: return
            sendToWeb(shareUuid, RESULT_TRUE)
            pendingShareUuid = null
            awaitingShareResult = false
        }
    }

    //openCustomSharePanel
    @JavascriptInterface
    fun openCustomSharePanel(args: String) {
        // When offline, a toast is shown and no reply is sent.
        if (!UserSession.isNetworkConnected()) {
            AppToast.show(R.string.share_check_network_for_share)
            return
        }
        val (sendUUIDStr, optionsStr) = parseArgs("openCustomSharePanel", args)

        var shareTitle = "FIMO"
        var shareDescription = ""
        var shareURL = ""
        var shareImg = ""
        var base64Str = ""
        try {
            val option = JSONObject(optionsStr)
            shareTitle = option.optString("title")
            shareDescription = option.optString("desc")
            shareImg = option.optString("image")
            shareURL = option.optString("url")
            base64Str = option.optString("base64Image")
        } catch (e: Exception) {
            logError("share", e)
        }

        // Shared by all three dialogs below: onFinish defers success to onResume, and onStart
        // clears the pending share and replies "0" at once.
        val listener = object : ShareCallback {
            override fun onFinish() {
                awaitingShareResult = true
                pendingShareUuid = sendUUIDStr
            }

            override fun onStart() {
                "share failure：" + sendUUIDStr
                awaitingShareResult = false
                pendingShareUuid = null
                sendToWeb(sendUUIDStr, RESULT_FALSE)
            }
        }

        // A URL shares a link with title, description and image. Otherwise, a base64Image starting
        // with data:image shares the decoded bitmap with the description. Otherwise, image is
        // shared by itself. Each dialog is new, shows the flags from ShareUtils and opens with
        // showWithDiy.
        if (shareURL.isNotEmpty()) {
            ShareDialog(context)
                    .setShowItem(ShareUtils.getShareFlags(context))
                    .setShareLink(shareURL, shareTitle, shareDescription, shareImg)
                    .setShareListener(listener)
                    .showWithDiy()
        } else {
            if (base64Str.isNotEmpty() && base64Str.indexOf("data:image") == 0) {
                try {
                    val bitmap = BitmapUtils.decodeBase64(base64Str)
                    // A null bitmap ends the call without a reply; decode exceptions are only
                    // logged, also without a reply.
                    if (bitmap == null) {
                        LogUtils.i("唤起自定义分享失败, bitmap=null")
                        return
                    }
                    ShareDialog(context)
                            .setShowItem(ShareUtils.getShareFlags(context))
                            .setShareImg(bitmap, shareDescription)
                            .setShareListener(listener)
                            .showWithDiy()
                } catch (e: Exception) {
                    logError("share", e)
                }

            } else {
                ShareDialog(context)
                        .setShowItem(ShareUtils.getShareFlags(context))
                        .setShareImg(shareImg)
                        .setShareListener(listener)
                        .showWithDiy()
            }
        }
    }

    // openFilmDetail
    @JavascriptInterface
    fun openFilmDetail(args: String?) {
        if (args == null) {
            return
        }
        val (_, optionsStr) = parseArgs("openFilmDetail", args)

        // The options text is passed on unparsed; no reply is sent.
        Axis.getService(FilmService::class.java)?.toFilmDetail(context, optionsStr)
    }

    // openFilmSvga
    @JavascriptInterface
    fun openFilmSvga(args: String) {
        val (_, optionsStr) = parseArgs("openFilmSvga", args)
        // The view model comes from the context when it is a FragmentActivity or a Fragment. Any
        // other context logs and returns without a reply.
        val filmModel: ICommonViewModel? = if (context is FragmentActivity) {
            Axis.getService(DataService::class.java)?.getCommonViewModel(context)
        } else if ((context as Any) is Fragment) {
            Axis.getService(DataService::class.java)?.getCommonViewModel(context as Fragment)
        } else {
            null
        }

        if (filmModel == null) {
            LogUtils.i("CommonVewModel is NULL. arg: $args")
            return
        }

        // optionsStr is used as the film tip. The lookup runs on IO, and when no film matches,
        // buyFilmOf receives null and ignores it.
        CoroutineScope(Dispatchers.IO).async {
            val film = filmModel.queryFilmByTipAsync(optionsStr).await()
            buyFilmOf(film?.tip)
        }
    }

    //openLocalAlbum
    @JavascriptInterface
    fun openLocalAlbum(args: String) {
        if (context is FragmentActivity) {
            val config = GalleryConfig.Builder().build()
            // The untouched args string travels with the picker as expendData and comes back in
            // setGalleryPickResult, which answers the page. Other contexts get nothing.
            GalleryPicker.getInstance().setConfig(config).launchPicker(context, expendData = args)
        }
    }

    //openNativeSharePanel
    @JavascriptInterface
    fun openNativeSharePanel(args: String) {
        // When offline, a toast is shown and no reply is sent.
        if (!UserSession.isNetworkConnected()) {
            AppToast.show(R.string.share_check_network_for_share)
            return
        }
        val (_, optionsStr) = parseArgs("openNativeSharePanel", args)

        var shareTitle = "FIMO"
        var shareDescription = ""
        var shareURL = ""
        var shareImg = ""
        try {
            val option = JSONObject(optionsStr)
            shareTitle = option.optString("title")
            shareImg = option.optString("image")
            shareURL = option.optString("url")
            shareDescription = option.optString("desc")
        } catch (e: Exception) {
            logError("share", e)
        }

        // Same choice as openCustomSharePanel without the base64 case, but shown with
        // showWithNative and no listener, so the page never gets a reply.
        if (shareURL.isNotEmpty()) {
            ShareDialog(context)
                    .setShowItem(ShareUtils.getShareFlags(context))
                    .setShareLink(shareURL, shareTitle, shareDescription, shareImg)
                    .showWithNative()
        } else {
            ShareDialog(context)
                    .setShowItem(ShareUtils.getShareFlags(context))
                    .setShareImg(shareImg)
                    .showWithNative()
        }
    }

    //openSampleUpload
    @JavascriptInterface
    fun openSampleUpload(args: String) {
        // {"title":"标题", "theme":{"id":"22", "title":"theme_title"} }
        val (uuid, optionsText) = parseArgs("openSampleUpload", args)

        // A missing theme makes optJSONObject return null, and the next call throws. A context
        // that is not a FragmentActivity also throws. Either case lands in the catch, which
        // replies with an empty message and reports the error. A missing id reads as 0.
        try {
            val option = JSONObject(optionsText)
            val theme = option.optJSONObject("theme")
            val themeId = theme.optInt("id")
            val themeTitle = theme.optString("title")
            Axis.getService(SampleService::class.java)?.toChooseSample(context as FragmentActivity, uuid, themeTitle, themeId)
        } catch (e: Exception) {
            sendToWeb(uuid, "")
            BuglyHelper.reportException(e)
        }
    }

    //openUserBindPhone
    @JavascriptInterface
    fun openUserBindPhone(args: String) {
        val (uuid) = parseArgs("openUserBindPhone", args)
        // The uuid goes to the bind dialog; onBindPhoneResult is the callback here that answers a
        // uuid with true or false.
        Axis.getService(PersonService::class.java)?.showBindDialog(context, uuid)
    }

    //pop
    @JavascriptInterface
    fun pop(args: String?) {
        (context as Activity).finish()
    }

    // pushWebView
    @JavascriptInterface
    fun pushWebView(args: String) {
        val (_, jSonParam) = parseArgs("pushWebView", args)
        // The options JSON is passed as is to launch a new web page.
        WebViewActivity.launch(context, jSonParam)
    }

    // pushWebViewFullscreen
    @JavascriptInterface
    fun pushWebViewFullscreen(args: String) {
        val (_, jSonParam) = parseArgs("pushWebViewFullscreen", args)
        // Same as pushWebView, but the page opens without a title bar.
        WebViewActivity.launch(context, jSonParam, hasTitleBar = false)
    }

    //queryFilmGoods
    @JavascriptInterface
    fun queryFilmGoods(args: String) {
        val goodService: GoodService? = Axis.getService(GoodService::class.java)
        val (uuid) = parseArgs("queryFilmGoods", args)

        // The page gets the bare JS value null whenever data is missing. That happens with no
        // GoodService, a context that is not a FragmentActivity, no film list, no goods even after
        // init, or a failed serialization.
        if (goodService == null) {
            sendToWeb(uuid, "null")
            return
        }

        val goods = goodService.getWXGoods()
        val activity = context as? FragmentActivity ?: run {
            sendToWeb(uuid, "null")
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            val deferredFilms = Axis.getService(DataService::class.java)?.queryAllFilmAsync()
            val filmList: List<Film> = deferredFilms?.await() ?: kotlin.run {
                sendToWeb(uuid, "null")
                return@launch
            }

            // When the first read of goods is empty, initRemoteData runs and goods are read again.
            // If they are still empty, the reply is null.
            val tempGoods = if (goods.isNullOrEmpty()) {
                Axis.getService(InitService::class.java)?.initRemoteData(activity)
                goodService.getWXGoods()
            } else {
                goods
            }

            if (tempGoods.isNullOrEmpty()) {
                sendToWeb(uuid, "null")
                return@launch
            }

            val resultGoodList = ArrayList<GoodWrapper>()
            // Keeps films whose isPurchase is non-zero and whose tip maps to a good that is not
            // LIMITED_CLOSE. Example: films A (isPurchase 1), B (0) and C (1), with goods only for
            // A and B, give one wrapper for A, carrying its amount, price text and currency.
            filmList.forEach { film ->
                val good = tempGoods[film.tip]
                if (film.isPurchase != 0 && good != null && good.state != Good.State.LIMITED_CLOSE) {
                    resultGoodList.add(GoodWrapper(film.tip, good.amount, good.priceText, good.currency))
                }
            }

            val json = try {
                Gson().toJson(resultGoodList)
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtils.d("json 转换出错。resultGoodListSize: " + resultGoodList.size)
                null
            }
            if (json == null) {
                sendToWeb(uuid, "null")
            } else {
                sendToWeb(uuid, json)
            }
        }
    }

    //queryUsingFilmTip
    @JavascriptInterface
    fun queryUsingFilmTip(args: String) {
        val (uuid) = parseArgs("queryUsingFilmTip", args)

        if (context is FragmentActivity) {
            val film = Axis.getService(IFilmPhotoRepository::class.java)?.queryCurrentFilm()
            // A missing film sends the text null inside quotes, so the page gets a string and not
            // a null value. Contexts that are not a FragmentActivity get no reply.
            val filmTip = film?.tip ?: "null"
            sendToWeb(uuid, "\"$filmTip\"")
        }
    }

    /**
     * 上报类型埋点事件，参数和想上报的key-value值也是放在单独的key-value中
     */
    @JavascriptInterface
    fun reportUmengCustomEvent(args: String) {
        // Options look like {"key":...,"attr":{...}}. attr may be an object or its JSON text,
        // because optString returns an object's JSON text.
        val (_, optionsStr) = parseArgs("openNativeSharePanel", args)
        val option: JSONObject
        option = try {
            JSONObject(optionsStr)
        } catch (e: Exception) {
            logError("share", e)
            return
        }

        val key: String = try {
            option.optString("key")
        } catch (e: Exception) {
            logError("share", e)
            return
        }
        val attr: String = try {
            option.optString("attr")
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
        // Each attr entry becomes a string value, and empty keys are skipped. If attr is empty or
        // invalid, parsing throws, the map stays empty and the event is logged without params.
        // Example: attr {"from":"home","n":2} gives from=home and n=2.
        val attrParams = HashMap<String, String>()
        try {
            val attrJsonOption = JSONObject(attr)
            attrJsonOption.keys()?.run {
                while (hasNext()) {
                    val attrKey = next()
                    if (attrKey.isNullOrEmpty()) {
                        continue
                    }
                    val attrValue = attrJsonOption.get(attrKey) ?: continue
                    attrParams[attrKey] = attrValue.toString()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        //构造完手动上报事件
        if (attrParams.isEmpty()) {
            // Without params the event is logged by key alone; otherwise logEventWithParams gets
            // an empty second argument and the map.
            StatisticsDispatcher.getInstance().logEvent(key)
        } else {
            StatisticsDispatcher.getInstance().logEventWithParams(key, "", attrParams)
        }

    }

    //restorePurchase
    @JavascriptInterface
    fun restorePurchase(args: String) {
        val (uuid) = parseArgs("title", args)
        if (context is FragmentActivity) {
            CoroutineScope(Dispatchers.IO).launch {
                // Only an exact true from purchaseRestore gives "1". A missing service, a null or
                // a false gives "0".
                val result = Axis.getService(UserCenterService::class.java)?.purchaseRestore(context)
                if (result == true) {
                    LogUtils.i("恢复成功")
                    sendToWeb(uuid, RESULT_TRUE)
                } else {
                    LogUtils.d("JSSDK", "恢复失败：result:$result")
                    sendToWeb(uuid, RESULT_FALSE)
                }
            }
        } else {
            LogUtils.d("JSSDK", "上下文类型不符, ${context.javaClass.canonicalName}")
            sendToWeb(uuid, RESULT_FALSE)
        }
    }

    // 采集（征集样片内容）sampleCollection
    @JavascriptInterface
    fun sampleCollection(args: String?) {
        Axis.getService(AlbumService::class.java)?.also {
            // The return inside also exits sampleCollection when the context is not a
            // FragmentActivity. No reply is sent in either case.
            it.toSampleUpload(context as? FragmentActivity ?: return)
        }
    }

    //saveBase64Image
    @JavascriptInterface
    fun saveBase64Image(args: String) {
        val (uuid, option) = parseArgs("saveBase64Image", args)
        // option is the whole base64 text, decoded on the bridge thread before the context check.
        val bitmap = BitmapUtils.decodeBase64(option)

        if (context is FragmentActivity) {
            (context as FragmentActivity).lifecycleScope.launch {
                // Saving runs on IO inside the activity's lifecycleScope, which cancels it if the
                // activity is destroyed. saved is true only when the bitmap decoded and
                // insertImage returned a location, and the page gets "1" or "0" accordingly. Other
                // contexts get no reply.
                val saved = withContext(Dispatchers.IO) {
                    bitmap != null && MediaStore.Images.Media.insertImage(context.contentResolver, bitmap,
                            System.currentTimeMillis().toString(), null) != null
                }
                sendToWeb(uuid, if (saved) RESULT_TRUE else RESULT_FALSE)
            }
        }
    }

    //sharedOpenURL
    @JavascriptInterface
    fun sharedOpenURL(args: String) {
        val (_, optionsStr) = parseArgs("sharedOpenURL", args)
        // Only an app that takes links from the web (BROWSABLE) may open the page's link.
        val intent = Intent().apply {
            action = Intent.ACTION_VIEW
            // The options text is taken as the URL itself.
            data = Uri.parse(optionsStr)
            addCategory(Intent.CATEGORY_BROWSABLE)
        }
        // A missing handler is only logged; no reply is sent in any case.
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            logError("sharedOpenURL", e)
        }
    }

    // submission
    @JavascriptInterface
    fun submission(args: String) {
        val (uuid, _) = parseArgs("submission", args)
        if (context is FragmentActivity) {
            // The uuid is passed to the upload screen; other contexts get no reply.
            Axis.getService(AlbumService::class.java)?.toUploadFilmAlbum(context, uuid)
        }
    }

    //title
    @JavascriptInterface
    fun title(args: String) {
        // Without a titleView the call returns before parsing. The text is set on the main thread
        // because view changes must happen there.
        if (titleView == null) return
        val (_, title) = parseArgs("title", args)
        DelayedTasks.postToMain {
            titleView?.text = title
        }
    }

    //toast
    @JavascriptInterface
    fun toast(args: String) {
        // Shows the options text as a toast; no reply is sent.
        ToastUtil.showToast(parseArgs("toast", args).optionsText)
    }

    fun sendEmptyToInAppUuid() {
        // Answers the uuid saved by userTokenInvalidInApp with an empty message and does nothing
        // when none was saved. The uuid stays saved after sending.
        val id = inAppUuid ?: return
        sendToWeb(id, "")
    }

    //uploadImage
    @JavascriptInterface
    fun uploadImage(args: String) {
        val (uuid, optionsStr) = parseArgs("uploadImage", args)
        var url = ""
        var imageNumber = 0
        try {
            val option = JSONObject(optionsStr)
            url = option.optString("url")
            imageNumber = option.optInt("imageNumber")
        } catch (e: Exception) {
            logError("share", e)
            return
        }
        // Without a url nothing happens, not even a reply. An imageNumber that is missing or not
        // positive becomes 1, so 0 or -3 both give 1.
        if (url.isEmpty()) return
        if (imageNumber <= 0) imageNumber = 1
        if (context is FragmentActivity) {
            // The uuid is passed on; onUploadPhotoResult is the callback here that later answers
            // it with the upload outcome.
            Axis.getService(SampleService::class.java)?.toChooseUploadPhoto(context as FragmentActivity, uuid, imageNumber, url)
        }
    }

    //useFilm
    @JavascriptInterface
    fun useFilm(args: String) {
        // tip is the raw options text. Replies are unquoted, so the page gets numbers. 1 means
        // used; 0 means a missing activity or service, or no good for the film; -1 means an
        // unknown film; -2 means a good closed by limit.
        val (uuid, tip) = parseArgs("useFilm", args)

        logSimpleNameDebug("useFilm before, thread: ${Thread.currentThread()}")
        CoroutineScope(Dispatchers.IO).launch {
            logSimpleNameDebug("useFilm in, thread: ${Thread.currentThread()}")
            val activity = context as? FragmentActivity
            val dataService = Axis.getService(DataService::class.java)
            val goodService = Axis.getService(GoodService::class.java)
            if (activity == null || dataService == null || goodService == null) {
                sendToWeb(uuid, "0")    //网络失败
                return@launch
            }
            val film: Film? = dataService.getCommonViewModel(activity).queryFilmByTipAsync(tip).await()
            if (film == null) {
                sendToWeb(uuid, "-1")    //胶卷不存在
                return@launch
            }
            // Owned films become the current film at once. Unowned films are only tried, and only
            // when a good exists that is not LIMITED_CLOSE.
            if (film.isBuy) {
                dataService.getCommonViewModel(activity).setCurrentFilm(film.tip)
                sendToWeb(uuid, "1")   //使用成功
                return@launch
            }

            val goods = goodService.getWXGoods()
            val good = goods?.get(film.tip)
            if (good == null) {
                sendToWeb(uuid, "0")    //网络失败
                return@launch
            }
            if (good.state == Good.State.LIMITED_CLOSE) {
                sendToWeb(uuid, "-2")  //限量关闭
                return@launch
            }
            dataService.getCommonViewModel(activity).tryFilm(film.tip)
            sendToWeb(uuid, "1")   //使用成功
        }
    }

    //userToken
    @JavascriptInterface
    fun userToken(args: String) {
        val start = System.currentTimeMillis()
        val (uuid) = parseArgs("userToken", args)
        val user = Axis.getService(UserCenterService::class.java)?.getUserInfoFromSp()
        // A context that is not a FragmentActivity returns without a reply, even when a user is
        // stored.
        val activity = context as? FragmentActivity ?: return

        if (user == null) {
            // With no stored user, a login dialog is shown on the main thread, and the coroutine
            // waits until the callback resumes it with the login state, or with false on cancel.
            // The user is read again afterwards. Its token is sent quoted only when login
            // succeeded and a user is now stored; otherwise no reply is sent.
            CoroutineScope(Dispatchers.Main).launch {
                val isSuccess = suspendCoroutine<Boolean> { continuation ->
                    val loginDialog = Axis.getService(UserCenterService::class.java)?.getLoginDialog(activity,
                            object : OnLoginCallback {
                                override fun loginState(state: Boolean) {
                                    continuation.resume(state)
                                }

                                override fun cancel() {
                                    continuation.resume(false)
                                }
                            })
                    loginDialog?.show()
                }
                val useCenterUser = Axis.getService(UserCenterService::class.java)?.getUserInfoFromSp()
                if (isSuccess && useCenterUser != null) {
                    sendToWeb(uuid, "\"${useCenterUser.token}\"")
                    val cost = System.currentTimeMillis() - start
                    LogUtils.i("Login success[$cost]")
                }
            }
        } else {
            // The stored token is sent quoted; start is only used for the timing log.
            sendToWeb(uuid, "\"${user.token}\"")
            LogUtils.i("Obtain success[${System.currentTimeMillis() - start}]")
        }
    }

    //userTokenInvalid
    @JavascriptInterface
    fun userTokenInvalid(args: String) {
        val (uuid) = parseArgs("userTokenInvalid", args)
        // The stored token is cleared before the login dialog opens. A successful login sends
        // whatever userToken2 holds afterwards, quoted. Cancel or failure sends nothing.
        AppPreferences.instance.userToken2 = ""
        Axis.getService(UserCenterService::class.java)?.also {
            // A context that is not a FragmentActivity returns before any dialog is shown.
            val activity = context as? FragmentActivity ?: return
            val dialog = it.getLoginDialog(activity, object : OnLoginCallback {
                override fun cancel() {}

                override fun loginState(state: Boolean) {
                    if (state) {
                        val token = AppPreferences.instance.userToken2
                        sendToWeb(uuid, "\"$token\"")
                    }
                }
            })
            dialog?.show()
        }
    }

    //userTokenInvalidInApp
    @JavascriptInterface
    fun userTokenInvalidInApp(args: String) {
        // Only stores the uuid; sendEmptyToInAppUuid answers it later.
        inAppUuid = parseArgs("webviewBack", args).uuidText
    }

    //vibrate
    @JavascriptInterface
    fun vibrate(args: String?) {
        // Vibrates with the normal pattern; args are ignored and no reply is sent.
        VibrateUtils.vibrator.vibrate(VibrateUtils.VibrateType.VibrateNormal)
    }

    //webviewBack
    @JavascriptInterface
    fun webviewBack(args: String) {
        // Stores the uuid that onReqBack answers on each back press. Unparsable args store an
        // empty uuid, which onReqBack treats as no handler.
        backUuid = parseArgs("webviewBack", args).uuidText
    }

    override fun onUploadPhotoResult(uuid: String, data: String?, isSuccess: Int, errorMsg: String?, errorCode: Int?) {
        // Null fields become the text "null" inside the JSON, not JSON null. Example: isSuccess 0,
        // data null, errorMsg timeout and errorCode 500 give
        // {"isSuccess":0,"data":"null","error":"timeout","errorCode":"500"}.
        val data = UploadPhotoRespData(isSuccess, data ?: "null", errorMsg ?: "null", errorCode?.toString() ?: "null")
        val str = Gson().toJson(data)
        sendToWeb(uuid, str)
    }

    override fun onBindPhoneResult(uuid: String, isSuccess: Boolean) {
        // Sent as bare true or false, which the page reads as a JS boolean.
        sendToWeb(uuid, isSuccess.toString())
    }

    override fun onUploadFilmAlbumResult(uuid: String, code: String?, msg: String?) {
        // A null code becomes "0" and a null msg becomes "null", sent as
        // {"success":...,"msg":...}.
        val data = UploadFilmAlbumRespData(code ?: "0", msg ?: "null")
        val str = Gson().toJson(data)
        sendToWeb(uuid, str)
    }

    override fun onUploadSampleSuccess(uuid: String, isSuccess: Boolean) {
        // Sent as the bare numbers 1 or 0, not quoted strings.
        sendToWeb(uuid, if (isSuccess) "1" else "0")
    }

    //辅助数据类
    @Keep
    data class UploadFilmAlbumRespData(val success: String, val msg: String)

    @Keep
    data class UploadPhotoRespData(val isSuccess: Int, val data: String, val error: String, val errorCode: String)

    companion object {
        /**
         * Quoted so they reach JavaScript as the strings "0" and "1", unlike the bare numbers sent
         * by useFilm and onUploadSampleSuccess.
         */
        const val RESULT_FALSE = "\"0\""
        const val RESULT_TRUE = "\"1\""

        /**
         * Forwards to the given instance's postResult.
         */
        fun postResult(impl: JSSDKImpl, uuid: String, arg: String) = impl.postResult(uuid, arg)
    }

    /**
     * A data class so callers can destructure it into (uuid, options); parse failures give two
     * empty strings.
     */
    data class SdkArgs(var uuidText: String, var optionsText: String)
}
