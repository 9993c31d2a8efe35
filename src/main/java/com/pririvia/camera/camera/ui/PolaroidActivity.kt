/*
 * Runs the Polaroid camera screen. It builds the camera body view, sounds, view model and
 * orientation tracking, then turns entry intents, data links and bus messages into film changes,
 * page jumps and dialogs. A film change can come from intent extras, the STORE_KEY_* bus keys, the
 * useFilm link type or navigation type 2. Each one ends in CameraViewModel or the common view
 * model, often followed by a CAMERA_KEY_CLOSE_FILM_BOX post. Bus subscriptions share one
 * CompositeDisposable, which onDestroy releases along with the orientation, gyro, location and
 * widget services. The popShown flag gates the phone-binding tip, which is checked one second
 * after each resume and capped per day by a date-keyed preference counter.
 */
package com.pririvia.camera.camera.ui

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.camera.R
import com.pririvia.camera.album.api.AlbumService
import com.pririvia.camera.appwidget.api.AppWidgetService
import com.pririvia.camera.camera.event.NavigationEvent
import com.pririvia.camera.camera.model.CameraViewModel
import com.pririvia.camera.camera.util.Angle
import com.pririvia.camera.common.api.CommonService
import com.pririvia.camera.common.util.GyroOrientationManager
import com.pririvia.camera.common.util.exception.FimoException
import com.pririvia.camera.common.widget.StartPopDialog
import com.pririvia.camera.data.api.DataService
import com.pririvia.camera.data.api.FilmUtil
import com.pririvia.camera.error.api.ErrorService
import com.pririvia.camera.film.api.FilmService
import com.pririvia.camera.init.api.StartService
import com.pririvia.camera.location.api.LocationService
import com.pririvia.camera.netcenter.api.NetCenterService
import com.pririvia.camera.netcenter.api.bean.resp.StartPopConfigResp
import com.pririvia.camera.ovo.api.OvoService
import com.pririvia.camera.ovo.api.event.UpdateVersionEvent
import com.pririvia.camera.person.api.PersonService
import com.pririvia.camera.store.api.StoreService
import com.pririvia.camera.usecenter.api.UserCenterService
import com.pririvia.camera.usecenter.api.bean.User
import com.pririvia.camera.usecenter.app.FimoBaseUserActivity
import com.pririvia.camera.web.api.WebService
import com.yy.android.ofcamerarender.ofcamera.controls.FacingMode
import com.yy.android.ofcamerarender.ofcamera.controls.FlashMode
import app.camera.render.ShutterController
import app.camera.util.RxBus
import app.camera.util.ScreenUtils
import app.camera.core.base.util.AppLog
import app.prefs.SharedPrefsStore
import app.camera.util2.OrientationUtils
import app.camera.util2.StartPopDate
import app.camera.util2.setScreenBrightness
import app.camera.finder.FinderViewFactory
import app.film.animation.AnimationManager
import app.device.AppPreferences
import app.device.DeviceInfo2
import app.device.LogFileWriter
import app.device.SoundManager
import app.stats.StatisticsDispatcher
import io.reactivex.rxjava3.disposables.CompositeDisposable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.athena.annotation.MessageBinding
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly

class PolaroidActivity : FimoBaseUserActivity(), ShutterController {

    companion object {
        const val TAG = "CameraActivity"
        const val OLD_FILM_PACKAGE = "com.oldfilm.camera"
        /**
         * Process-wide flag, true from onCreate until onDestroy. handleNavigation reads it to
         * decide whether to call StartService.justLaunch and whether type 2 starts this activity
         * again.
         */
        var running: Boolean = false
    }

    private var pkgTipDialog: Dialog? = null
    private val disposables = CompositeDisposable()
    private val layoutId: Int = R.layout.polaroid_activity
    /**
     * Gate for checkPhoneBinding: the binding tip is only considered once this is true. It becomes
     * true when the start pop is skipped for today, has an empty URL or is closed, and
     * showTipForNewPkg sets it back to false.
     */
    private var popShown: Boolean = false

    private var cameraFragment: PolaroidFragment? = null

    private var cameraViewModel: CameraViewModel? = null

    private var cameraBody: View? = null

    /**
     * Posted to the root layout when a FimoException arrives on the bus. launchWhenResumed holds
     * the error dialog back until the activity is resumed, so an exception reported while paused
     * shows the dialog on return.
     */
    private val errorTipsRunnable: Runnable = Runnable {
        lifecycleScope.launchWhenResumed {
            Axis.getService(ErrorService::class.java)?.run {
                showError(this@PolaroidActivity)
            }
        }
    }

    /**
     * Read once from the launching intent and used only to pick the background in onInitData, so a
     * later onNewIntent does not change the background.
     */
    private val initFilmTip: String? by lazy {
        intent.getStringExtra("filmTip")
    }

    override fun getLayoutId(): Int {
        return layoutId
    }

    /**
     * Each slide step sets brightness to the offset and shows the white overlay, then schedules
     * its own hide one second later. The hide is skipped if the activity is finishing or
     * destroyed, or if the overlay view cannot be found.
     */
    override fun onSlideOffset(slideOffset: Float) {
       showWhiteShadow(slideOffset)
        Handler(Looper.getMainLooper()).postDelayed({
            if(!isFinishing && !isDestroyed && findViewById<View>(R.id.viewWhiteShadow) != null) {
                hideWhiteShadow()
            }
        }, 1000)
    }

    override fun hideWhiteShadow() {
        // Resets brightness with -1f before hiding the overlay, reversing what showWhiteShadow
        // set.
        setScreenBrightness(-1f)
        findViewById<View>(R.id.viewWhiteShadow)?.visibility = View.GONE
    }


    override fun showWhiteShadow(slideOffset: Float) {
        setScreenBrightness(slideOffset)
        findViewById<View>(R.id.viewWhiteShadow).visibility = View.VISIBLE
    }

    override fun onAfterInit(savedInstanceState: Bundle?) {
        super.onAfterInit(savedInstanceState)
    }

    override fun onInitViews() {
        super.onInitViews()
        //陀螺仪控制方向
        GyroOrientationManager.getInstance().enable()
        // The payload must be a String holding a film tip; any other payload type is ignored.
        disposables.add(RxBus.getInstance().getObservable("STORE_KEY_TRY_FILM")
            .subscribe {
                if (it is String) {
                    tryFilmAndClose(it)
                }
            })
        // Only FimoException payloads open the error dialog. Posting to mainRootFl runs
        // errorTipsRunnable on the UI thread through that view, and nothing is posted if the view
        // is not found.
        disposables.add(RxBus.getInstance().getObservable("CAMERA_KEY_EXCEPTION")
            .subscribe {
                LogUtils.d("拍摄页接收到异常")
                if (it is FimoException ) {
                    val rootMissing = findViewById<FrameLayout>(R.id.mainRootFl) == null
                    LogUtils.d("拍摄页弹出错误弹窗: $rootMissing")
                    findViewById<FrameLayout>(R.id.mainRootFl)?.post(errorTipsRunnable)
                }
            })
        disposables.add(RxBus.getInstance().getObservable("STORE_KEY_USE_FILM")
            .subscribe {
                if (it is String) {
                    useFilm(it)
                }
            })

        // Closes this page only when a film is loaded and its tip differs from the posted tip.
        // With no current film, or with the same tip, the page stays open.
        disposables.add(RxBus.getInstance().getObservable("K_CLOSE_CAMERA_PAGE")
            .subscribe {
                if (it is String) {
                    val currentTip = cameraViewModel?.film?.tip
                    if (currentTip != null && currentTip != it) {
                        finish()
                    }
                }
            })
        // Registers this activity for its @MessageBinding handlers, which
        // PolaroidActivity$$SlyBinder calls.
        Sly.subscribe(this)
    }

    override fun onInitData(savedInstanceState: Bundle?) {
        super.onInitData(savedInstanceState)
        //初始化音效
        initSound()
        Axis.getService(AppWidgetService::class.java)?.init(applicationContext)
        // The view model is scoped to this activity and receives the activity in init before any
        // other code here reads cameraViewModel.
        cameraViewModel = ViewModelProvider(this).get(CameraViewModel::class.java)
        cameraViewModel?.let { it.init(this) }
        // The fragment is found by its tag, and the cast needs that tag to resolve to a
        // PolaroidFragment.
        cameraFragment = supportFragmentManager.findFragmentByTag("camera_fragment") as PolaroidFragment

        // Tear films get their own background drawable; every other tip uses the polaroid one.
        if(FilmUtil.isTear(initFilmTip)){
            findViewById<View>(R.id.main_bg).setBackgroundResource(R.drawable.bg_tear_main)
        }else{
            findViewById<View>(R.id.main_bg).setBackgroundResource(R.drawable.bg_polaroid_main)
        }
        // Height is fixed at a 19.5:9 ratio of screen width: for example, 1080 px wide gives 1080
        // * 19.5 / 9 = 2340 px, truncated by toInt.
        findViewById<View>(R.id.main_bg).layoutParams.height = (ScreenUtils.getScreenWidth() * 19.5 / 9).toInt()
        cameraBody = findViewById<FrameLayout>(R.id.camera_body)

        //get data
        lifecycleScope.launch {
            // initViewTask runs on the IO dispatcher. The first-launch camera request waits for it
            // to finish and then runs back on the main thread.
            withContext(Dispatchers.IO){
                initViewTask(this@PolaroidActivity)
            }
            if(AppPreferences.instance.isFirstLaunch){
                Axis.getService(CommonService::class.java)?.requireCameraAsync(this@PolaroidActivity)
            }

        }

        // cameraBody is assigned above, so setupCameraBody can apply the device scale to it.
        setupCameraBody()

        //处理跳转逻辑
        checkActivityEntrance(intent, true)

    }

    override fun onLayoutReady() {
    }

    /**
     * A null user triggers PersonService.cleanSp, deferred until the activity is resumed.
     */
    override fun onUserChanged(user: User?) {
        super.onUserChanged(user)
        lifecycleScope.launchWhenResumed {
            if(user == null) {
                Axis.getService(PersonService::class.java)?.cleanSp()
            }
        }
    }

    /**
     * Returns true only when the lens faces front and flash mode is FLASH_ON. A missing fragment
     * gives false.
     */
    override fun isFrontFlashOn(): Boolean {
        return cameraFragment?.facing == FacingMode.FACING_FRONT &&
                cameraFragment?.flashMode == FlashMode.FLASH_ON
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        running = true
        Sly.subscribe(this)
    }

    /**
     * Releases in one place what onCreate, onInitViews, onInitData and onResume set up: Sly
     * registration, bus subscriptions, orientation listeners, gyro, location, widget service and
     * finder views.
     */
    protected override fun onDestroy() {
        Sly.unSubscribe(this)
        running = false
        super.onDestroy()
        Axis.getService(LocationService::class.java)?.release()
        OrientationUtils.clearListeners()
        disposables.dispose()
        GyroOrientationManager.getInstance().disable()
        Sly.unSubscribe(this)
        Axis.getService(AppWidgetService::class.java)?.release()
        FinderViewFactory.releaseAll()
    }

    /**
     * Volume up, volume down and headset-hook keys are consumed here, so they never reach the
     * default key handling. All other keys go to the superclass.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP,
            KeyEvent.KEYCODE_VOLUME_DOWN,
            KeyEvent.KEYCODE_HEADSETHOOK -> true
            else -> super.onKeyDown(keyCode, event)
        }
    }


    /**
     * Called through the Sly binder when a NavigationEvent is dispatched. A null event is dropped,
     * otherwise its type and content go to handleNavigation.
     */
    @MessageBinding(scheduler = 0)
    fun onNavigationReceive(event: NavigationEvent?) {
       event?.let {
           handleNavigation(it.type, it.content)
       }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Passes false, so extras such as changeCamera are ignored on a reused instance. A useFilm
        // data link arriving here does close the film box.
        intent?.let { checkActivityEntrance(it, false) }
    }

    override fun onPause() {
        super.onPause()
        // Orientation stops while paused. onResume adds the same angleListener instance back, so
        // each add has a matching remove.
        OrientationUtils.disableOrientation()
        OrientationUtils.removeListener(angleListener)
    }

    override fun onResume() {
        super.onResume()
        OrientationUtils.enableOrientation(this)
        OrientationUtils.addListener(angleListener)
        // The binding check waits one second after each resume and is skipped if the activity has
        // started finishing in the meantime.
        findViewById<FrameLayout>(R.id.camera_body).postDelayed({
            if(!isFinishing) {
                checkPhoneBinding()
            }
        }, 1000)
    }

    @MessageBinding(scheduler = 0)
    fun onUpdateReceive(event: UpdateVersionEvent) {
        // Shows the update dialog only if OvoService exists and returns one for this event.
        Axis.getService(OvoService::class.java)?.getUpdateDialog(this, event.update)?.show()
    }

    /**
     * Refreshes DeviceInfo2's screen size fields and reapplies the camera body scale on every
     * window attribute change. Before onInitData, cameraBody is null, so only the sizes are
     * updated.
     */
    override fun onWindowAttributesChanged(params: WindowManager.LayoutParams?) {
        super.onWindowAttributesChanged(params)
        DeviceInfo2.screenHeight = ScreenUtils.getScreenWidth().toFloat()
        DeviceInfo2.screenWidth = ScreenUtils.getRealScreenHeight(this).toFloat()
        cameraBody?.run {
            DeviceInfo2.applyScale(this)
        }
    }

    /**
     * super is not called, so the back key never finishes this activity, whatever isUnlock
     * returns.
     */
    override fun onBackPressed() {
        //返回键不会退出拍摄页
        if(!AnimationManager.getInstance().isUnlock()){
        }
    }

    /**
     * 增加今日手机号验证弹窗的显示次数
     */
    private fun incrementVerifyCount() {
        // The key includes today's date, so each day's count starts at 0 under a new key.
        val previousTimes = SharedPrefsStore.getInt(getVerifyPhoneKey(), 0)
        SharedPrefsStore.putInt(getVerifyPhoneKey(), previousTimes + 1)
    }

    /**
     * 处理切换相机
     * key:changeCamera  是否重新切换相机用
     * key:filmTip
     */
    private fun handleChangeCamera(intent: Intent, isAsNewCreated: Boolean) {

        val changeCamera = intent.getBooleanExtra("changeCamera",false)
        val isTryUse = intent.getBooleanExtra("isTryUse",false)
        val filmTip = intent.getStringExtra("filmTip")

        // Extras switch the film only on a fresh create with changeCamera set and a non-empty
        // filmTip. isTryUse chooses a trial, which always closes the box, over a normal use.
        if(changeCamera && isAsNewCreated && !filmTip.isNullOrEmpty() ){
            if (isTryUse) {
                tryFilmAndClose(filmTip)
            }else{
                useFilm(filmTip)
            }
        }
    }

    /**
     * 处理外部入口带过来的跳转参数
     */
    private fun checkActivityEntrance(intent: Intent, isAsNewCreated: Boolean) {
        handleChangeCamera(intent, isAsNewCreated)
        // With no data string, an empty one, or no common view model, only the extras above are
        // handled.
        val url = intent.dataString ?: return
        if (url.isEmpty()) return
        var model = Axis.getService(DataService::class.java)?.getCommonViewModel(this) ?: return

        // Runs after 400 ms in a new main-thread scope instead of lifecycleScope.
        CoroutineScope(Dispatchers.Main).launch {
            delay(400)
            val uri = Uri.parse(url) ?: return@launch
            // Links are dispatched on the type query parameter, and a missing or unknown type does
            // nothing. For example, ?type=webview&url=X opens X with true as the last argument,
            // while webviewWithFullScreen passes false.
            val type = uri.getQueryParameter("type") ?: return@launch
            when (type) {
                "useFilm" -> {
                    val tip = uri.getQueryParameter("tip") ?: return@launch
                    // The film lookup runs on IO, and an unknown tip ends the job without any
                    // change. closeFilm is !isAsNewCreated, so links arriving through onNewIntent
                    // close the film box and a link on first create does not.
                    val film = withContext(Dispatchers.IO){
                        model.queryFilmByTipAsync(tip).await() 
                    } ?: return@launch
                    useFilm(tip, !isAsNewCreated, film.isBuy)

                }
                "openMyCollect" -> {
                    Axis.getService(PersonService::class.java)?.toPersonPage(this@PolaroidActivity) ?: return@launch
                }
                "webview" -> {
                    val userCenterUrl = uri.getQueryParameter("url") ?: return@launch
                    val webService = Axis.getService(WebService::class.java) ?: return@launch
                    webService.toWebView(this@PolaroidActivity, userCenterUrl, true)
                }
                "webviewWithFullScreen" -> {
                    val userCenterUrl = uri.getQueryParameter("url") ?: return@launch
                    val webService = Axis.getService(WebService::class.java) ?: return@launch
                    webService.toWebView(this@PolaroidActivity, userCenterUrl, false)
                }
                else -> {

                }

            }

        }
    }

    /**
     * 获取开屏弹窗配置
     */
    private suspend fun getStartPopConfig(onEnd: () -> Unit) {
        // If the pop was already shown today, it is skipped and popShown is set at once so the
        // binding tip can appear. onEnd runs on every path, including a failed request.
        if (StartPopDate.isShownToday()) {
            LogUtils.i("今日不再显示 StartPopDialog")
            popShown = true
            onEnd()
            return
        }
        var resp: StartPopConfigResp? = null
        try {
            // A missing service or a null response just skips the dialog. Exceptions thrown by
            // await are caught and only logged.
            resp = Axis.getService(NetCenterService::class.java)?.getStartPopConfigAsync()?.await()
            if (resp != null) {
                AppLog.log(LogFileWriter.instance, "获取开局弹窗同步成功")
                showStartPopDialog(resp)
            }
        } catch (e: Exception) {
            AppLog.log(LogFileWriter.instance, "获取开局弹窗访问失败")
        }
        onEnd()
    }

    /**
     * 处理跳转统一管理
     */
    private fun handleNavigation(type: String?, content: String?) {
        // While this activity is alive, justLaunch is called before every navigation type,
        // including unknown ones.
        if(running){
            Axis.getService(StartService::class.java)?.justLaunch(this)
        }

        // Types are numeric strings: 1 web page, 2 trial film, 3 film detail, 4 store, 5 and 6
        // album with mode 0 or 2, 7 external VIEW intent. A null content becomes an empty string,
        // or "0" for the store.
        when (type) {
            "1" -> {
                Axis.getService(WebService::class.java)?.toWebView(this, content ?: "")
            }
            "2" -> {
                // Type 2 starts this activity again only while it is running, then posts the tip
                // so the STORE_KEY_TRY_FILM subscriber switches film and closes the box.
                if(running){
                    startActivity(Intent(this, PolaroidActivity::class.java))
                }

                RxBus.getInstance().post("STORE_KEY_TRY_FILM", (content ?: ""))
            }
            "3" -> {
                Axis.getService(FilmService::class.java)?.toFilmDetail(this, content ?: "")
            }
            "4" -> {
                Axis.getService(StoreService::class.java)?.toStore(this, Integer.parseInt(content ?: "0"))
            }
            "5" -> {
                turnToAlbumActivityForCurrentFilm(content, 0)
            }
            "6" -> {
                turnToAlbumActivityForCurrentFilm(content, 2)
            }
            "7" -> {
                // Any failure to parse or start the VIEW intent is caught and printed.
                // FLAG_ACTIVITY_NEW_TASK starts the target in its own task.
                try {
                    var intent: Intent? = null
                    intent = Intent("android.intent.action.VIEW", Uri.parse(content ?: ""))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
    }

    /**
     * 显示开局弹窗
     */
    private fun showStartPopDialog(resp: StartPopConfigResp) {
        var url = resp.pop
        // A null or empty pop URL counts as shown and opens no dialog, which unblocks the binding
        // tip.
        if (url?.isEmpty() != false) {
            popShown = true
            return
        }

        CoroutineScope(Dispatchers.Main).launch {
            var eMap = HashMap<String, String>()
            eMap["key1"] = resp.type ?: ""
            eMap["key2"] = resp.content ?: ""
            // Event 1001 is logged when the pop is shown and 1002 when it is clicked, both with
            // the pop's type and content as key1 and key2.
            StatisticsDispatcher.getInstance().logEventWithParams("10004", "1001", eMap)
            StartPopDialog(this@PolaroidActivity,
                url,
                {
                    var eMap = HashMap<String, String>()
                    eMap["key1"] = resp.type ?: ""
                    eMap["key2"] = resp.content ?: ""
                    StatisticsDispatcher.getInstance().logEventWithParams("10004", "1002", eMap)
                    // A click goes through the same routing as incoming NavigationEvent messages.
                    handleNavigation(resp.type, resp.content)
                },
                {
                    // Closing the pop flips the dialog's today-show-none flag, records today so
                    // getStartPopConfig skips the pop for the rest of the day, and sets popShown.
                    it.setTodayShowNone(!it.todayShowNone())
                    StartPopDate.markShownToday()
                    popShown = true
                })
        }
    }

    /**
     * 旧包名下提示下载新应用，华为手机跳过
     */
    private fun showTipForNewPkg() {
        //判断手机品牌,如果是华为则跳过该弹框
        val phoneType = Build.MANUFACTURER
        LogUtils.iTag(TAG,"showTipForNewPkg phoneType $phoneType, pkg $packageName")
        // The tip appears only under OLD_FILM_PACKAGE and when the manufacturer is not the one
        // named here, compared case-insensitively.
        if(OLD_FILM_PACKAGE != packageName || "HUAWEI".equals(phoneType, true)){
            return
        }
        // Cleared so that checkPhoneBinding stays quiet while this tip is involved.
        popShown = false
        pkgTipDialog = Axis.getService(CommonService::class.java)?.getTipStyle1Dialog(
            this,
            getString(R.string.camera_pkg_tip),
            getString(R.string.camera_pkg_tip_des),
            getString(R.string.camera_pkg_download),
            {
                // The download URL comes from preferences, with a built-in default. If no activity
                // can handle the VIEW intent, the URL opens in the app's web view instead.
                val avoidUrl = SharedPrefsStore.getString(
                    "key_download_pkg_url",
                    "https://download.example"
                )
                try {
                    startActivity(Intent("android.intent.action.VIEW", Uri.parse(avoidUrl)))
                } catch (e: Exception) {
                    LogUtils.eTag(TAG,"showTipForNewPkg exception ${e.message}")
                    Axis.getService(WebService::class.java)?.toWebView(
                        this,
                        avoidUrl
                    )
                }

            })

        pkgTipDialog?.show()

    }

    /**
     * 提示用户绑定手机号，每天的弹窗次数有上限
     */
    private fun showVerifyPhoneTip(uuid : String?) {
        // Stops once today's count reaches the limit. With the default limit of 2, the tip can
        // appear on the first two qualifying checks of a day.
        if (isShowVerifyDlgMax()) { return }

        val dialog = Axis.getService(CommonService::class.java)?.getErrorTipsDialog(
            this@PolaroidActivity,
            getString(R.string.camera_verify_phone),
            getString(R.string.camera_verify_phone_tip),
            getString(R.string.camera_to_verify_phone),
            getString(R.string.cancel),
            {
                Axis.getService(PersonService::class.java)?.toBindPage(this@PolaroidActivity, uuid ?: "")
            },
            {

            }
        )?.also {
            // Tapping outside does not close the dialog, and the cancel callback does nothing more
            // than close it.
            it?.setCanceledOnTouchOutside(false)
        }

        dialog?.show()

        // The count goes up after the show call, even when the service returned no dialog.
        incrementVerifyCount()
    }

    private fun checkPhoneBinding() {
        // Needs popShown, a current user from UserCenterService and a valid user. Of those users,
        // only ones with no phone get the tip.
        if (!popShown) return
        val service = Axis.getService(UserCenterService::class.java)?:return
        val user = service.user.value?:return
        if(user.checkValid()){
            if(user.phone.isNullOrEmpty()){
                //弹出提示，需要绑定手机号
                showVerifyPhoneTip(user.id)
            }
        }
    }

    /**
     * 切换底片，并关闭仓门
     */
    private fun tryFilmAndClose(tip: String) {
        // The trial goes through DataService's common view model, not cameraViewModel, and the
        // film box is then told to close.
        Axis.getService(DataService::class.java)?.getCommonViewModel(this)?.tryFilm(tip)
        LogUtils.i("发出关闭仓门的操作")
        RxBus.getInstance().post("CAMERA_KEY_CLOSE_FILM_BOX", true)
    }

    /**
     * type is passed straight to toAlbum; handleNavigation uses 0 and 2.
     */
    private fun turnToAlbumActivityForCurrentFilm(tip: String?, type: Int = 0) {
        CoroutineScope(Dispatchers.Main).launch {
            // With no tip, or a tip that finds no film, the album opens for the current camera
            // film. If there is no current film either, nothing opens.
            if (tip == null || tip.isEmpty()) {
                Axis.getService(AlbumService::class.java)?.toAlbum(this@PolaroidActivity, cameraViewModel?.film?:return@launch, type)
                return@launch
            }
            val film = Axis.getService(DataService::class.java)?.queryFilmAsync(tip)?.await()
            if (film == null) {
                Axis.getService(AlbumService::class.java)?.toAlbum(this@PolaroidActivity, cameraViewModel?.film?:return@launch, type)
                return@launch
            }

            Axis.getService(AlbumService::class.java)?.toAlbum(this@PolaroidActivity, film, type)
        }
    }

    /**
     * 使用这个底片
     * @param tip tip
     */
    private fun useFilm(tip: String?,closeFilm: Boolean = true, isBuy: Boolean? = null) {
        lifecycleScope.launch {
            // A null tip ends the coroutine before anything changes, and isBuy is forwarded as
            // given. The close-box post follows the useFilm call in the same coroutine, and
            // closeFilm=false skips it.
            cameraViewModel?.useFilm(tip ?: return@launch,isBuy)
                if(closeFilm){
                    LogUtils.i("发出关闭仓门的操作")
                    RxBus.getInstance().post("CAMERA_KEY_CLOSE_FILM_BOX", true)
                }
        }
    }

    /**
     * 初始化声音
     */
    private fun initSound() {
        // The five effects load in order on the IO dispatcher, and nothing here waits for them.
        lifecycleScope.launch(Dispatchers.IO) {
            SoundManager.load(R.raw.clicktoolbutton)
            SoundManager.load(R.raw.openbox)
            SoundManager.load(R.raw.shutter)
            SoundManager.load(R.raw.timer_stick)
            SoundManager.load(R.raw.processfilm)
        }
    }

    /**
     * The count and the limit are read fresh on every call, so a new limit in preferences takes
     * effect at once.
     */
    private fun isShowVerifyDlgMax(): Boolean {
        val previousTimes = SharedPrefsStore.getInt(getVerifyPhoneKey(), 0)
        val max = getVerifyMaxCount()
        LogUtils.iTag(TAG,"isShowVerifyDlgMax currentTimes $previousTimes, max ${max}")
        return previousTimes >= max
    }

    /**
     * 按天区分的手机号验证弹窗计数 key
     */
    private fun getVerifyPhoneKey(): String {
        // The key is the prefix plus the current local date as year_month_day. Locale.ENGLISH
        // keeps the digits ASCII, so the key is the same whatever the device language.
        return "verify_phone_" + SimpleDateFormat("yyyy_MM_dd", Locale.ENGLISH).format(Date())
    }

    private fun getVerifyMaxCount(): Int {
        // The daily cap is read from preferences and is 2 when unset.
        return SharedPrefsStore.getInt("bind_phone_dlg_count_limit", 2)
    }

    /**
     * Added in onResume and removed in onPause; it forwards every angle change to the view model.
     */
    private val angleListener = object: OrientationUtils.OrientationCallback {
        override fun onAngleChanged(angle: Angle) {
            cameraViewModel?.setAngle(angle)
        }
    }

    /**
     * The pivot sits at the top centre, for example x = 540 on a 1080 px wide screen, so scaling
     * shrinks the body toward the top edge. DeviceInfo2.init runs before applyScale uses it.
     */
    private fun setupCameraBody() {
        val d: Float = ScreenUtils.getScreenWidth().toFloat()
        findViewById<FrameLayout>(R.id.camera_body)?.pivotX = d/2
        findViewById<FrameLayout>(R.id.camera_body)?.pivotY = 0f
        DeviceInfo2.init(this)
        cameraBody?.run {
            DeviceInfo2.applyScale(this)
        }
    }
}
