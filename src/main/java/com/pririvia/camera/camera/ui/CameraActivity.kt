/*
 * Hosts the camera screen: it finds the camera and film-box fragments by tag, wires them to each
 * other and to itself as their ShutterController, and scales the camera body to the screen. Entry
 * actions arrive as intent extras, intent data, RxBus keys and Sly messages. Scheme actions are
 * parsed into NavigationEvents that come back through onNavigationReceive to handleNavigation.
 * Startup fetches the start-pop config off the main thread, and the resulting isStartPopShown flag
 * gates the later phone-binding prompt. A companion flag, set in onCreate and cleared in
 * onDestroy, tells other code whether an instance exists.
 */
package com.pririvia.camera.camera.ui

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.appwidget.api.AppWidgetService
import com.pririvia.camera.camera.R
import com.pririvia.camera.camera.event.NavigationEvent
import com.pririvia.camera.camera.filmbox.FilmBoxFrontView
import com.pririvia.camera.camera.filmbox.FilmBoxListView
import com.pririvia.camera.camera.model.CameraViewModel
import com.pririvia.camera.camera.util.Angle
import com.pririvia.camera.camera.widget.CountDownView
import com.pririvia.camera.common.api.CommonService
import com.pririvia.camera.common.util.GyroOrientationManager
import com.pririvia.camera.common.util.exception.FimoException
import com.pririvia.camera.data.api.DataService
import com.pririvia.camera.data.api.FilmUtil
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
import com.opensource.svgaplayer.SVGAImageView
import com.yy.android.ofcamerarender.ofcamera.controls.FacingMode
import com.yy.android.ofcamerarender.ofcamera.controls.FlashMode
import app.camera.core.base.util.AppLog as LogUtil
import app.camera.util.RxBus
import app.camera.util.ScreenUtils
import app.prefs.SharedPrefsStore
import app.device.AppPreferences
import app.device.LogFileWriter
import app.device.DeviceInfo2 as ScreenHelperImpl
import app.device.animateAlphaWithListener
import app.device.fadeOutAndHide
import app.device.moveToAnotherViewPosition
import app.camera.finder.FinderViewFactory
import app.camera.render.ShutterController
import app.film.animation.AnimationManager
import app.camera.util2.DarkModeUtils
import app.camera.util2.OrientationUtils
import app.camera.util2.StartPopDate
import app.camera.util2.ViewLayoutUtils
import app.camera.util2.setScreenBrightness
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.athena.annotation.MessageBinding
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog
import io.reactivex.rxjava3.disposables.CompositeDisposable

class CameraActivity : FimoBaseUserActivity(),
    ShutterController {

    companion object {
        const val TAG = "CameraActivity"

        /**
         * Compared with packageName in showTipForNewPkg; the new-package tip only appears when the
         * two match.
         */
        const val PACKAGE_NAME = "com.oldfilm.camera" //define other app package name

        /**
         * Shared by every instance; set true in onCreate and false in onDestroy, so it means an
         * instance exists rather than that it is resumed.
         */
        private var isForeground = false

        /**
         * 是否在前台
         * @return true：前台；否则反之
         */
        fun isForeground(): Boolean {
            return isForeground
        }

        /** True from onCreate to onDestroy; a push action then goes to this screen. */
        val isAlive: Boolean get() = isForeground

        /** A push action handed to the live screen; it is handled as a scheme action when set. */
        var message: String? = null
            set(value) {
                field = value
                // Every assignment is parsed and posted again, even a repeat of the same value; a
                // null is stored but ignored.
                handleSchemeAction(value)
            }

        /**
         * Turns an action URI into a NavigationEvent posted through Sly, which the subscribed
         * activity receives in onNavigationReceive. For an action with a scheme, a host and the
         * query type=3&content=42, the event carries type "3" and content "42", and
         * handleNavigation then opens the film detail page. A missing query parameter gives a null
         * field.
         */
        fun handleSchemeAction(action: String?) {
            if (action == null) {
                return
            }
            try {
                val intent = Uri.parse(action)
                // Strings without a scheme or a host, such as plain text, are dropped silently
                // rather than posted.
                if (TextUtils.isEmpty(intent.scheme) || TextUtils.isEmpty(intent.host)) {
                    return
                }
                val type = intent.getQueryParameter("type")
                val content = intent.getQueryParameter("content")
                Sly.postMessage(NavigationEvent(type, content))
            } catch (e: Exception) {
                // Parse failures are only logged; nothing is posted.
                KLog.e("TAG", "push 数据解析失败  action： $action")
            }
        }

        /**
         * Sets the shared flag directly; the next onCreate or onDestroy overwrites it.
         */
        fun setForegroundFlag(isForeground: Boolean) {
            this.isForeground = isForeground
        }
    }

    /**
     * Both fragments are looked up by tag in onInitData and stay null until then, which is why the
     * wiring, key and back handlers all use safe calls.
     */
    private var cameraFragment: CameraFragment? = null
    internal var filmBoxFragment: FilmBoxFragment? = null

    // Whether the film sync of this start added or updated films: the film box's list plays its
    // enter animation for them. Nothing in the sync reports either yet, so both stay false.
    fun isNewFilmAdded() = false
    fun isFilmUpdated() = false

    /**
     * Comes from ViewModelProvider, so the same instance survives configuration changes;
     * angleListener feeds it the device angle.
     */
    internal var cameraViewModel: CameraViewModel? = null
    private var cameraBody: View? = null
    /**
     * True while the guide animation plays; onBackPressed swallows back presses meanwhile, and the
     * animation callback clears it.
     */
    private var isGuideShown = false

    /**
     * Set once the start pop counts as handled: skipped for today, empty, or handled by the pop
     * flow. checkPhoneVerify does nothing until it is true, and showTipForNewPkg sets it back to
     * false.
     */
    internal var isStartPopShown = false

    private var dialog: Dialog? = null
    private var isDarkStatusBar = true
    /**
     * Last applied skin mode from AppPreferences.skinReplace; because it starts at 1, a stored 1
     * counts as already applied on the first updateStatusBarMode call.
     */
    private var screenMode: Int = 1
    override fun getLayoutId(): Int {
        return R.layout.camera_activity
    }

    /**
     * Collects the RxBus subscriptions made in onInitViews; onDestroy disposes them all together.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Decides whether the beginner guide should run. A missing user service, an empty user value
     * or a user failing checkValid counts as logged out, and then only the guide-due preference
     * decides. A logged-in user with any film in the locally cached list never sees the guide.
     * With zero films, the preference decides again. So a valid user holding 3 cached films gets
     * false even when the guide is due.
     */
    fun shouldShowNewUserGuide(): Boolean {
        val userService = Axis.getService(UserCenterService::class.java)

        val user = userService?.user

        var hadLogin = true
        if (user == null || user.value == null || (user.value as User).checkValid().not()) {
            hadLogin = false
        }

        if (hadLogin.not()) {
            if (AppPreferences.instance.isCameraFilmBoxBeginnersProGuideDue.not()) {
                return false
            }
        } else {
            val dataService = Axis.getService(DataService::class.java)
            val commonViewModel = dataService?.getCommonViewModel(this@CameraActivity)
            //拿数据本地缓存判断是否登录用户新用户
            val userFilmList = commonViewModel?.filmListOfUser()
            // A null view model or a null list counts as 0 films.
            val filmNum = userFilmList?.size ?: 0
            //后台有数据，说明是老用户
            if (filmNum > 0) {
                return false
            }
            if (AppPreferences.instance.isCameraFilmBoxBeginnersProGuideDue.not()) {
                return false
            }
        }
        return true
    }

    /**
     * Returns false and leaves the overlay untouched when the guide preference is off. Otherwise
     * it hides the overlay through both visibility and alpha, so a later fade-in in
     * showGuideAnimation starts from 0.
     */
    fun hideCameraGuide(): Boolean {
        if (!AppPreferences.instance.isCameraFilmBoxBeginnersGuide) {
            return false
        }
        findViewById<FrameLayout>(R.id.camera_guide).visibility = View.GONE
        findViewById<FrameLayout>(R.id.camera_guide).alpha = 0f
        return true
    }

    /**
     * Posted by the exception subscriber; launchWhenResumed holds the error tips until the screen
     * is resumed, so an error raised while paused shows on return.
     */
    private val errorTipsRunnable = Runnable {
        lifecycleScope.launchWhenResumed {
            showErrorTipsTask(this@CameraActivity)
        }
    }


    /**
     * Overrides the window brightness with alpha and shows the full white overlay; hideWhiteShadow
     * undoes both.
     */
    override fun showWhiteShadow(alpha: Float){
        setScreenBrightness(alpha)
        findViewById<View>(R.id.viewWhiteShadow).visibility = View.VISIBLE
    }

    override fun hideWhiteShadow() {
        // BRIGHTNESS_OVERRIDE_NONE hands brightness back to the system setting.
        setScreenBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE)
        findViewById<View>(R.id.viewWhiteShadow)?.visibility = View.GONE
    }

    /**
     * Runs after the base init; the album jump reads the launch intent's filmTip extra, and an
     * action extra is parsed the same way as a push action.
     */
    override fun onAfterInit(savedInstanceState: Bundle?) {
        super.onAfterInit(savedInstanceState)
        observeHolidayStatus(this@CameraActivity)
        turnToAlbumActivity()
        handleSchemeAction(intent?.getStringExtra("action"))
    }

    /**
     * Registered in onResume and removed in onPause, so the view model only receives angles while
     * the screen is in front.
     */
    private val angleListener = object : OrientationUtils.OrientationCallback {
        override fun onAngleChanged(angle: Angle) {
            cameraViewModel?.setAngle(angle)
        }
    }

    override fun onInitViews() {
        super.onInitViews()
        GyroOrientationManager.getInstance().enable()
        // Runs only if onInitData has already filled cameraFragment. The camera fragment serves
        // the film box as both its camera API and its camera listener, and the activity serves as
        // its shutter controller.
        cameraFragment?.let {
            filmBoxFragment?.setCameraApi(it)
        }
        cameraFragment?.let {
            filmBoxFragment?.setCameraListener(it)
            filmBoxFragment?.setShutterController(this@CameraActivity)
        }
        // An empty listener makes the overlay clickable, so taps on the guide are consumed instead
        // of reaching the camera views below.
        findViewById<FrameLayout>(R.id.camera_guide)?.setOnClickListener {
            // do nothing
        }
        compositeDisposable.add(
            RxBus.getInstance().getObservable("STORE_KEY_TRY_FILM").subscribe {
                // Non-String payloads are ignored; a film id is tried and the box is closed.
                if (it is String)
                    closeFilmBox(it)
            }
        )
        compositeDisposable.add(
            RxBus.getInstance().getObservable("CAMERA_KEY_EXCEPTION").subscribe {
                LogUtils.d("拍摄页接收到异常")
                if (it is FimoException) {
                    // The runnable is posted to the root view, so it runs on the main thread
                    // whatever thread emitted the exception; a missing root means no tips are
                    // shown.
                    val mRoot = findViewById<FrameLayout>(R.id.mainRootFl)
                    LogUtils.d("拍摄页弹出错误弹窗: ${mRoot == null}")
                    mRoot?.post(errorTipsRunnable)
                }
            }
        )

        compositeDisposable.add(
            RxBus.getInstance().getObservable("STORE_KEY_USE_FILM").subscribe {
                // closeBox defaults to true, so using a film here also closes the box.
                val filmId = it as? String ?: return@subscribe
                useFilm(filmId)
            }
        )
        compositeDisposable.add(
            RxBus.getInstance().getObservable("K_CLOSE_CAMERA_PAGE").subscribe {
                val msg  = it as? String ?: return@subscribe
                // Only film ids that FilmUtil classes as polaroid or tear close this screen; any
                // other id leaves it open.
                if (FilmUtil.isPolaroid(msg) || FilmUtil.isTear(msg)) {
                    finish()
                }
            }
        )
        Sly.subscribe(this)
    }

    override fun onInitData(savedInstanceState: Bundle?) {
        super.onInitData(savedInstanceState)
        LogUtils.i("已进入 Camera")
        initSound()
        //init appWidget
        Axis.getService(AppWidgetService::class.java)?.init(applicationContext)

        // init must follow get and come before anything reads the view model.
        cameraViewModel = ViewModelProvider(this@CameraActivity).get(CameraViewModel::class.java)
        cameraViewModel?.init(this@CameraActivity)

        // The casts are non-nullable, so both tagged fragments must already exist in the layout at
        // this point, or the cast throws.
        filmBoxFragment =
            supportFragmentManager.findFragmentByTag("film_fragment") as FilmBoxFragment
        cameraFragment =
            supportFragmentManager.findFragmentByTag("camera_fragment") as CameraFragment
        // DarkModeUtils.enabled was settled by updateStatusBarMode in onCreate; the white
        // backgrounds apply only when it is false, chosen by screen height class.
        if (!DarkModeUtils.enabled) {
            if (ScreenHelperImpl.isTallScreen) {
                findViewById<View>(R.id.main_bg).setBackgroundResource(R.mipmap.camera_bg_up_whole_white)
            } else {
                findViewById<View>(R.id.main_bg).setBackgroundResource(R.mipmap.camera_bg_up_white)
            }

        }
        // Forces the backdrop to a 9:19.5 aspect from the screen width; for example, 1080 px wide
        // gives 1080 * 19.5 / 9 = 2340 px tall.
        findViewById<View>(R.id.main_bg).layoutParams.height=(ScreenUtils.getScreenWidth()*19.5/9).toInt()

        cameraBody = findViewById<FrameLayout>(R.id.camera_body)

        // initViewTask runs on IO; only after it completes is the permission tip shown back on the
        // main thread, and only on first launch.
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                initViewTask(this@CameraActivity)
            }
            if (AppPreferences.instance.isFirstLaunch) {
                showCameraPermissionTipDialog()
            }
        }
        adjustCameraBody()

        // true marks the creation path, which is the only path that allows the changeCamera flags
        // in handleIntentFlags; onNewIntent passes false.
        checkActivityEntrance(intent,true)

        // The start-pop fetch is not tied to the lifecycle scope; ShowNewPkgTipAction is passed as
        // the block that runs after the fetch, whatever its outcome.
        CoroutineScope(Dispatchers.IO).launch {
            getStartPopConfig(ShowNewPkgTipAction(this@CameraActivity))
        }
        fetchTrailTimesConfig()

    }

    /**
     * 处理外部传入的入口 Intent
     */
    private fun checkActivityEntrance(intent: Intent,isCreated:Boolean){
        // Intent flags are handled before the data string, so a film switch from extras still
        // applies when the intent carries no data.
        handleIntentFlags(intent,isCreated)
        val action = intent.dataString ?: return
        if (action.isEmpty()) {
            return
        }
        val dataService = Axis.getService(DataService::class.java)
        // Without the shared common view model, the data action is dropped.
        val cameraViewModel = dataService?.getCommonViewModel(this@CameraActivity) ?: return
        CoroutineScope(Dispatchers.Main).launch {
            // Calls the top-level suspend overload of the same name, which takes the action string
            // and the view model.
            checkActivityEntrance(action, this@CameraActivity, isCreated, cameraViewModel)
        }
    }

    /**
     * 处理拍摄页的动作
     */
    private fun handleIntentFlags(intent: Intent,isCreated:Boolean){
        // The filmTip extra is read in two ways: with changeCamera set on creation it is a film id
        // to use or try here, and without changeCamera turnToAlbumActivity opens the album for it
        // instead.
        val changeCamera = intent.getBooleanExtra("changeCamera", false)
        val isTryUse = intent.getBooleanExtra("isTryUse", false)
        val filmTip = intent.getStringExtra("filmTip")
        if (changeCamera &&isCreated &&!filmTip.isNullOrEmpty()){
                // isTryUse chooses between trying the film (closeFilmBox) and using it (useFilm,
                // which closes the box after the view model call).
                if (isTryUse) {
                    closeFilmBox(filmTip)
                } else {
                    this.useFilm(filmTip)
                }
        }
    }

    override fun onBackPressed() {
        // Back is ignored unless AnimationManager reports isUnlock, and also while the beginner
        // guide plays. After that, edit mode is left before the box is closed, and only a closed,
        // non-editing box lets the activity finish.
        if (AnimationManager.getInstance().isUnlock().not()) {
            return
        }
        if (AppPreferences.instance.isCameraFilmBoxBeginnersGuide && isGuideShown) {
            return
        }
        if (filmBoxFragment?.isEditMode() == true) {
            filmBoxFragment?.setEditMode(false)
        } else if (filmBoxFragment?.isBoxOpen() == true) {
            filmBoxFragment?.closeBox()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so DarkModeUtils.enabled is already decided when onInitData
        // reads it to pick the background.
        updateStatusBarMode()
        super.onCreate(savedInstanceState)
        slyEnabled = false
        // Marks an instance as alive for isForeground, isAlive and the companion's message
        // handling.
        isForeground = true
        Sly.subscribe(this)
    }


    override fun onDestroy() {
        // Sly and the companion flag are cleared before super.onDestroy; services, listeners and
        // subscriptions are released after it.
        Sly.unSubscribe(this)
        isForeground = false
        super.onDestroy()

        val locationService = Axis.getService(LocationService::class.java)
        locationService?.release()
        OrientationUtils.clearListeners()

        compositeDisposable.dispose()
        GyroOrientationManager.getInstance().disable()
        Sly.unSubscribe(this)


        Axis.getService(AppWidgetService::class.java)?.release()
        FinderViewFactory.releaseAll()
    }

    /**
     * Each slide flashes the white overlay for one second; the delayed hide is skipped once the
     * activity is finishing or destroyed, or when the overlay view is missing.
     */
    override fun onSlideOffset(alpha: Float) {
        showWhiteShadow(alpha)
        Handler(Looper.getMainLooper()).postDelayed({
            if(!isFinishing && !isDestroyed && null != findViewById<View>(R.id.viewWhiteShadow)){
                hideWhiteShadow()
            }
        },1000)
    }

    /**
     * True only with the front lens and the flash set to on; a null fragment makes both
     * comparisons false.
     */
    override fun isFrontFlashOn(): Boolean =
        ((cameraFragment?.facing == FacingMode.FACING_FRONT) &&
                cameraFragment?.flashMode == FlashMode.FLASH_ON)

    override fun onPause() {
        super.onPause()
        OrientationUtils.disableOrientation()
        OrientationUtils.removeListener(angleListener)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_HEADSETHOOK,
            KeyEvent.KEYCODE_VOLUME_UP,
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                // The headset hook and volume keys press the count-down shutter inside the film
                // box's front view; every lookup is safe-called, so a missing view does nothing.
                filmBoxFragment
                    ?.view
                    ?.findViewById<FilmBoxFrontView>(R.id.mFrontView)
                    ?.findViewById<CountDownView>(R.id.count_down)
                    ?.clickToTake()
            }
            else -> {
                return super.onKeyDown(keyCode, event)
            }
        }
        // Returning true consumes these keys even when no shutter was found, so the volume keys
        // never change the volume on this screen.
        return true
    }

    @MessageBinding(scheduler = 0)
    fun onNavigationReceive(msg: NavigationEvent?) {
        if (msg != null) {
            handleNavigation(msg.type, msg.content)
        }
    }

    @MessageBinding(scheduler = 0)
    fun onUpdateReceive(msg: UpdateVersionEvent) {
        //检测到更新，弹框提示更新
        val ovoService = Axis.getService(OvoService::class.java)
        if (ovoService != null) {
            val dialog = ovoService.getUpdateDialog(this@CameraActivity, msg.update)
            dialog?.show()
        }
    }

    override fun onResume() {
        super.onResume()
        OrientationUtils.enableOrientation(this)
        OrientationUtils.addListener(angleListener)
        // The phone check waits one second after resume and is skipped if the screen started
        // finishing in the meantime.
        findViewById<FrameLayout>(R.id.camera_body).postDelayed({
            if (isFinishing) {
//            页面正在关闭
                return@postDelayed
            }
            checkPhoneVerify()
        }, 1000)
    }

    override fun onLayoutReady() {
    }

    /**
     * Intents delivered to the existing instance pass false, so only their data string is handled
     * and never the changeCamera flags.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            checkActivityEntrance(it,false)
        }

    }

    /**
     * Maps a navigation type to a target: 1 a web page, 2 a relaunch of this screen plus a film
     * try, 3 film detail, 4 the store, 5 and 6 the album on tabs 0 and 2, 7 an external view
     * intent. Any other type only triggers the justLaunch step. Null content becomes an empty
     * string, or 0 for the store.
     */
    internal fun handleNavigation(type: String?, content: String?) {
        // While an instance is alive, StartService.justLaunch is called first, whatever the type.
        if (isForeground()) {
            val startService = Axis.getService(StartService::class.java)
            startService?.justLaunch(this@CameraActivity)
        }

        when (type) {
            "1" -> {
                val webService = Axis.getService(WebService::class.java) ?: return
                webService.toWebView(this@CameraActivity, content ?: "")
            }
            "2" -> {
                if (isForeground())
                    startActivity(
                        Intent(
                            this@CameraActivity,
                            CameraActivity::class.java
                        )
                    )
                // The try request goes over RxBus to the STORE_KEY_TRY_FILM subscriber in
                // onInitViews, which calls closeFilmBox; it is posted even when no instance was
                // alive.
                RxBus.getInstance().post("STORE_KEY_TRY_FILM", content ?: "")
            }
            "3" -> {
                val filmService = Axis.getService(FilmService::class.java) ?: return
                filmService.toFilmDetail(this@CameraActivity, content ?: "")
            }
            "4" -> {
                val storeService = Axis.getService(StoreService::class.java) ?: return
                storeService.toStore(this@CameraActivity, (content ?: "0").toInt())
            }
            "5" -> {
                turnToAlbumActivityForCurrentFilm(content, 0)
            }

            "6" -> {
                turnToAlbumActivityForCurrentFilm(content, 2)
            }
            "7" -> {
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(content ?: "")).apply {
                        // NEW_TASK is added so the view intent can open in another app's task; a
                        // missing handler is only printed.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    })
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun getCameraFragment(): CameraFragment? {
        return cameraFragment
    }

    /**
     * 1:亮色皮肤
     * 2:暗色皮肤
     * 3:跟随系统皮肤
     */
    private fun updateStatusBarMode() {
        // The stored skin is compared with the last applied mode, so a repeated call changes
        // nothing unless the value differs.
        if (this.screenMode == AppPreferences.instance.skinReplace) {
            return
        }
        this@CameraActivity.screenMode = AppPreferences.instance.skinReplace
        // 1 sets isDarkStatusBar, 2 clears it and 3 follows the system dark mode. Any other value
        // keeps the previous flag but still writes it to DarkModeUtils.enabled.
        when (this@CameraActivity.screenMode) {
            1 -> {
                this@CameraActivity.isDarkStatusBar = true
            }
            2 -> {
                this@CameraActivity.isDarkStatusBar = false
            }
            3 -> {
                this@CameraActivity.isDarkStatusBar = DarkModeUtils.isDarkMode(this@CameraActivity)
            }
        }
        DarkModeUtils.enabled = this@CameraActivity.isDarkStatusBar
    }


    private fun checkPhoneVerify() {
        // Waits until the start pop is handled so the bind prompt does not stack on it. After
        // that, only a valid user with no phone number gets the prompt, still bounded by the daily
        // limit.
        if (isStartPopShown == false) {
            return
        }
        val userService = Axis.getService(UserCenterService::class.java) ?: return

        val user = userService.user.value as? User ?: return
        if (user.checkValid().not()) {
            return
        }
        // 手机未绑定
        if (user.phone.isNullOrEmpty()) {
            showVerifyPhoneTip(user.id)
        }
    }

    private fun getBindPhoneDialogCountLimit(): Int {
        // Stored limit, with a default of 2 prompts per day.
        return SharedPrefsStore.getInt("bind_phone_dlg_count_limit", 2)
    }

    private fun getVerifyPhoneKey(): String {
        // One counter per calendar day in the device's time zone: the date in yyyy_MM_dd form is
        // appended to the key, so each new day starts from 0. Locale.ENGLISH keeps the digits
        // ASCII.
        val key = "verify_phone_"
        val sdf = SimpleDateFormat("yyyy_MM_dd", Locale.ENGLISH)
        return key + sdf.format(Date())
    }

    private fun isVerifyPhoneDialogMax(): Boolean {
        val currentTimes = SharedPrefsStore.getInt(getVerifyPhoneKey(), 0)
        val limit = getBindPhoneDialogCountLimit()
        LogUtils.iTag(TAG, "isShowVerifyDlgMax currentTimes $currentTimes, max $limit")
        // With the default limit of 2, counts 0 and 1 allow a prompt and 2 blocks it.
        return currentTimes >= limit
    }

    private fun increaseVerifyPhoneTimes() {
        val count = SharedPrefsStore.getInt(getVerifyPhoneKey(), 0)
        SharedPrefsStore.putInt(getVerifyPhoneKey(), count + 1)
    }

    /**
     * Confirm opens the bind page for useId (an empty string when null), and cancel does nothing.
     * Outside touches cannot close the dialog. Each call that passes the limit check raises the
     * day's count by one.
     */
    private fun showVerifyPhoneTip(useId: String?) {
        if (isVerifyPhoneDialogMax()) {
            return
        }
        val cs = Axis.getService(CommonService::class.java)
        val dialog = cs?.getErrorTipsDialog(
            this,
            getString(R.string.camera_verify_phone),
            getString(R.string.camera_verify_phone_tip),
            getString(R.string.camera_to_verify_phone),
            getString(R.string.cancel),
            {
                val us = Axis.getService(PersonService::class.java)
                us?.toBindPage(this@CameraActivity, useId ?: "")
            },
            {}
        )
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.show()
        increaseVerifyPhoneTimes()
    }

    /**
     * Confirming requests the camera permission asynchronously in the lifecycle scope; cancelling
     * does nothing.
     */
    private fun showCameraPermissionTipDialog() {
        val commonService = Axis.getService(CommonService::class.java) ?: return
        val dialog = commonService.showCommonTipDialog(
            this,
            resources.getString(R.string.camera_req_camera_permission_title),
            resources.getString(R.string.camera_req_camera_permission_content),
            {
                lifecycleScope.launch {
                    Axis.getService(CommonService::class.java)?.requireCameraAsync(this@CameraActivity)
                }
            },
            {}
        )
        dialog?.show()
    }

    /**
     * An empty pop list counts as handled at once. Otherwise startPopDialogFlow is moved to the
     * main thread, because this method is reached from the IO coroutine started in onInitData.
     */
    private fun showStartPopDialog(rsp: StartPopConfigResp) {
        LogUtils.iTag(TAG, "showStartPopDialog rsp $rsp")
        if (rsp.pop.isNullOrEmpty()) {
            isStartPopShown = true
            return
        }
        CoroutineScope(Dispatchers.Main).launch {
            startPopDialogFlow(rsp,this@CameraActivity)
        }
    }

    private suspend fun getStartPopConfig(block: () -> Unit) {
        // At most one start pop per day: once one has been shown today, the fetch is skipped and
        // the flag is set straight away.
        if (StartPopDate.isShownToday()) {
            LogUtils.i("今日不再显示 StartPopDialog")
            isStartPopShown = true
            block()
            return
        }

        try {
            val ns = Axis.getService(NetCenterService::class.java)
            val config = ns?.getStartPopConfigAsync()?.await()
            // A null service or config skips the pop without marking it handled.
            if (config != null) {
                LogUtil.log(LogFileWriter.instance, "获取开局弹窗同步成功")
                showStartPopDialog(config)
            }
        } catch (e: Exception) {
            LogUtil.log(LogFileWriter.instance, "获取开局弹窗访问失败")
        }
        // block runs on every path (success, empty config or failure), so the follow-up action
        // never waits on a network result.
        block()
    }

    /**
     * Marks the film as tried in the common view model, then asks the film box to close its door
     * over RxBus.
     */
    private fun closeFilmBox(filmId: String) {
        Axis.getService(DataService::class.java)
            ?.getCommonViewModel(this@CameraActivity)
            ?.tryFilm(filmId)
        LogUtils.i("发出关闭仓门的操作")
        RxBus.getInstance().post("CAMERA_KEY_CLOSE_FILM_BOX", true)
    }

    private fun turnToAlbumActivity() {
        // Runs on IO because queryFilmAsync is awaited; the album flow itself is entered on the
        // main thread. Launches with changeCamera set are left to handleIntentFlags.
        CoroutineScope(Dispatchers.IO).launch {
            if (intent?.getBooleanExtra("changeCamera", false) == true) {
                return@launch
            }
            val filmTip = intent?.getStringExtra("filmTip")
            if (filmTip.isNullOrEmpty()) {
                return@launch
            }
            val dataService = Axis.getService(DataService::class.java)
            val film = dataService?.queryFilmAsync(filmTip ?: "")?.await() ?: return@launch
            withContext(Dispatchers.Main) {
                // The film is handed over inside a Ref.ObjectRef holder, as turnToAlbumFlow takes
                // it.
                turnToAlbumFlow(this@CameraActivity, kotlin.jvm.internal.Ref.ObjectRef<com.pririvia.camera.data.api.bean.Film>().also { it.element = film })
            }
        }
    }

    /**
     * tab is passed through unchanged; handleNavigation uses 0 and 2.
     */
    private fun turnToAlbumActivityForCurrentFilm(filmId: String?, tab: Int = 0) {
        CoroutineScope(Dispatchers.Main).launch {
            turnToAlbumForCurrentFilm(filmId, this@CameraActivity, tab)
        }
    }

    /**
     * 使用胶卷；closeBox 为 true 时关闭仓门，否则通知仓盒刷新
     */
    internal fun useFilm(filmId: String, closeBox: Boolean = true, isTry: Boolean? = null) {
        // Launched in lifecycleScope, so the door closes or the box resets only after
        // cameraViewModel.useFilm returns, and the coroutine is cancelled with the screen.
        lifecycleScope.launch {
            cameraViewModel?.useFilm(filmId, isTry)
            if (closeBox) {
                LogUtils.i("发出关闭仓门的操作")
                RxBus.getInstance().post("CAMERA_KEY_CLOSE_FILM_BOX", true)
            } else {
                filmBoxFragment?.resetBox()
            }
        }
    }

    /**
     * Shown only when the app runs under PACKAGE_NAME and the device is not from the one excluded
     * manufacturer. It clears isStartPopShown, so checkPhoneVerify returns early from then on.
     */
    internal fun showTipForNewPkg() {
        val phoneType = Build.MANUFACTURER
        LogUtils.iTag(TAG, "showTipForNewPkg phoneType $phoneType, pkg $packageName")
        if (PACKAGE_NAME != packageName) {
            return
        }

        if ("HUAWEI".equals(phoneType, true)) {
            // 华为机型不展示
            return
        }

        isStartPopShown = false
        val ret = Axis.getService(CommonService::class.java)?.getTipStyle1Dialog(
            this@CameraActivity,
            getString(R.string.camera_pkg_tip),
            getString(R.string.camera_pkg_tip_des),
            getString(R.string.camera_pkg_download)
        ) {
            // The download address comes from preferences, with a built-in default. If no activity
            // can view it, the address opens in the in-app web view instead.
            val downUrl = SharedPrefsStore.getString(
                "key_download_pkg_url",
                "https://download.example"
            )
            try {
                val intent =
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(downUrl)
                    )
                startActivity(intent)
            } catch (e: Exception) {
                LogUtils.eTag(TAG, "showTipForNewPkg exception ${e.message}")
                val wMod =
                    Axis.getService(WebService::class.java)
                wMod?.toWebView(
                    this,
                    downUrl
                )
            }
        }
        dialog = ret
        dialog?.show()
    }

    override fun onWindowAttributesChanged(params: WindowManager.LayoutParams?) {
        super.onWindowAttributesChanged(params)

        // Window changes re-measure the screen and re-scale the camera body; before onInitData
        // sets cameraBody, the call returns early.
        ScreenHelperImpl.init(this)
        ScreenHelperImpl.applyScale(cameraBody?:return)
    }

    override fun onUserChanged(user: User?) {
        super.onUserChanged(user)
        // The user-change flow waits until the screen is resumed.
        lifecycleScope.launchWhenResumed {
            onUserChangedFlow(user, this@CameraActivity)
        }
    }

    private fun adjustCameraBody() {
        val realW = ScreenUtils.getScreenWidth().toFloat()

        // A pivot at the top centre scales the body symmetrically about its top edge; for example,
        // a 1080 px screen gives a pivotX of 540.
        findViewById<FrameLayout>(R.id.camera_body)?.pivotX = realW / 2.0f
        findViewById<FrameLayout>(R.id.camera_body)?.pivotY = 0.0f
        ScreenHelperImpl.init(this)
        cameraBody?.let { ScreenHelperImpl.applyScale(it) }
    }

    private fun fetchTrailTimesConfig() {
        lifecycleScope.launch(Dispatchers.IO) {
            // Fully qualified so the call reaches the top-level function of the same name rather
            // than this member, which would recurse.
            com.pririvia.camera.camera.ui.fetchTrailTimesConfig()
        }
    }

    private fun initSound() {
        lifecycleScope.launch(Dispatchers.IO) {
            initSoundTask()
        }
    }

    fun showGuideAnimation(view: View?): Boolean {
        // Plays the beginner guide over the film box item at view, which must be non-null. Returns
        // false if any of the three guide views is missing, and true once the fade-in has started;
        // isGuideShown is set before those checks.
        isGuideShown = true
        val guide =
            findViewById<FrameLayout>(R.id.camera_guide)
                ?.findViewById<View>(R.id.camera_guide_include)
                ?.findViewById<SVGAImageView>(R.id.iv_svga)
                ?: return false
        val cover =
            findViewById<FrameLayout>(R.id.camera_guide)
                ?.findViewById<View>(R.id.camera_guide_include)
                ?.findViewById<ImageView>(R.id.iv_film_cover)
                ?: return false
        val guideLine =
            findViewById<FrameLayout>(R.id.camera_guide)
                ?.findViewById<View>(R.id.camera_guide_include)
                ?.findViewById<ImageView>(R.id.line)
                ?: return false
        if (ScreenHelperImpl.isTallScreen) {
            // 全面屏，代码中的动图已经是最大尺寸，其他的需要调整尺寸以与其协调
            (guide as View).scaleX = 1f
            guide.scaleY = 1f
            cover.scaleX = 1f
            cover.scaleY = 1f
            // 因为动画的尺寸变了，所以收缩的目标线条尺寸也要更改
            ViewLayoutUtils.setSize(guideLine, FilmBoxListView.itemWidth, 0)
        } else {
            // 普通屏，代码中的动图是最大尺寸，需要缩放动图和底图
            guide.scaleX = 0.9f
            guide.scaleY = 0.9f
            cover.scaleX = 0.9f
            cover.scaleY = 0.9f
            ViewLayoutUtils.setSize(
                guideLine,
                FilmBoxListView.itemWidth,
                FilmBoxListView.heightLineNormal
            )
        }
        // The cover is disabled so taps on it do nothing during the guide.
        findViewById<FrameLayout>(R.id.camera_guide)
            ?.findViewById<View>(R.id.camera_guide_include)
            ?.findViewById<ImageView>(R.id.iv_film_cover)?.isEnabled = false
        findViewById<FrameLayout>(R.id.camera_guide)
            ?.findViewById<View>(R.id.camera_guide_include)
            ?.let {
                // duration 0 places the guide on the target view at once, before the fade-in
                // starts.
                it.moveToAnotherViewPosition(
                    findViewById<FrameLayout>(R.id.camera_guide)!!,
                    view!!,
                    duration = 0,
                )
            }
        // Only b does work: it fades the overlay out, turns the guide preference off so that
        // hideCameraGuide and onBackPressed stop treating the guide as pending, and clears
        // isGuideShown.
        val callback = object : h.w.a.c {
            override fun a() {}
            override fun b() {
                findViewById<FrameLayout>(R.id.camera_guide)?.fadeOutAndHide()
                AppPreferences.instance.isCameraFilmBoxBeginnersGuide = false
                isGuideShown = false
            }

            override fun c(p0: Int, p1: Double) {}
            override fun onPause() {}
        }
        guide.setCallback(callback)
        // The overlay fades in over 1000 ms, and the SVGA animation starts only when the fade
        // ends, unless the screen is finishing.
        findViewById<FrameLayout>(R.id.camera_guide)
            ?.animateAlphaWithListener(
                alpha = 1f,
                duration = 1000,
                adapterListener = object : android.animation.AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: android.animation.Animator?) {
                        if (!isFinishing) {
                            guide.startAnimation()
                        }
                    }
                }
            )

        return true
    }

}
