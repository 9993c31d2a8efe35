/*
 * Builds the settings screen. Each on/off preference appears as a pair of buttons whose text
 * colors show the stored AppPreferences value, and clicking either button writes the preference,
 * logs a statistics event and recolors the pair. Other rows open further screens or services
 * looked up through Axis, and the account rows first pass through a login dialog when no valid
 * user exists. The film download row follows the download service: loadDownloadStatus registers a
 * progress callback and reads the current status on an IO coroutine, then showDownloadStatus
 * paints the text and progress bar on the main thread. onCreate must bind every lateinit view
 * before painting or wiring listeners, and onDestroy dismisses the info dialog and unregisters the
 * progress callback.
 */
package com.pririvia.camera.setting.page

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.base.app.RuntimeContext
import com.pririvia.camera.common.app.FimoBaseActivity
import com.pririvia.camera.common.util.TipsDialog
import com.pririvia.camera.common.widget.FimoButton
import com.pririvia.camera.lab.api.LabService
import com.pririvia.camera.ovo.api.DownloadFilmService
import com.pririvia.camera.ovo.api.DownloadOriginType
import com.pririvia.camera.ovo.api.DownloadType
import com.pririvia.camera.setting.R
import com.pririvia.camera.setting.api.SettingService
import com.pririvia.camera.usecenter.api.UserCenterService
import com.pririvia.camera.usecenter.api.listener.OnLoginCallback

import app.camera.util.RxBus
import app.camera.util.StatusBarUtils
import app.camera.util.UserSession
import ui.toast.FimoToast as ToastHelper
import app.device.AppPreferences
import app.stats.StatisticsDispatcher

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import tv.athena.core.axis.Axis

/**
 * 设置页.
 */
class SettingActivity : FimoBaseActivity() {

    /**
     * Holds the dialog last opened from the picture-info icon so onDestroy can dismiss it if it is
     * still showing. Each click replaces it with a fresh instance, so only the newest dialog is
     * tracked.
     */
    private var picExifDialog: Dialog? = null

    /**
     * Layout inflated by the base activity; every findViewById in onCreate depends on the ids
     * defined there.
     */
    override fun getLayoutId(): Int = R.layout.setting_activity_setting

    companion object {
        /**
         * Starts the screen with a plain intent and no flags, so callers are expected to pass an
         * Activity context; Android requires FLAG_ACTIVITY_NEW_TASK when starting from a
         * non-Activity context.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, SettingActivity::class.java))
        }
    }

    /**
     * Each preference uses an open/close button pair. These lateinit fields are assigned in
     * onCreate, and any handler that touches one before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dateOpenBtn: Button
    private lateinit var dateCloseBtn: Button
    private lateinit var saveOpenBtn: Button
    private lateinit var saveCloseBtn: Button
    private lateinit var playSoundOpenBtn: Button
    private lateinit var playSoundCloseBtn: Button
    private lateinit var vibrationOpenBtn: Button
    private lateinit var vibrationCloseBtn: Button
    private lateinit var hdOpenBtn: Button
    private lateinit var hdCloseBtn: Button
    private lateinit var permissionManage: LinearLayout
    private lateinit var saveOriginalPictureOpenBtn: Button
    private lateinit var saveOriginalPictureCloseBtn: Button
    private lateinit var quickSwitchFilmOpenBtn: Button
    private lateinit var quickSwitchFilmCloseBtn: Button
    /**
     * Nullable rather than lateinit; showDownloadStatus returns without painting if either of
     * these two views is missing.
     */
    private var downloadFilmText: TextView? = null
    private var downloadProgressBar : ProgressBar? = null

    /**
     * Gates onDownloadFilmClick and starts as NONE. loadDownloadStatus assigns it once from the
     * service's status. Progress callbacks pass their own value to showDownloadStatus, whose
     * parameter of the same name shadows this field, so they do not update it.
     */
    private var downloadType = DownloadType.NONE

    /**
     * Order matters here: all views are bound first, then painted from stored preferences, then
     * given listeners, and only then is the download status loaded and the skin buttons colored.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils.i("进入设置页")

        //初始化视图相关
        findViewById<ImageView>(R.id.nav_back).apply {
            setOnClickListener(this@SettingActivity::handleBackClick)
        }

        //照片信息设置是否显示
        findViewById<RelativeLayout>(R.id.picInfoLL).apply {
            // The picture-info row is shown only when RuntimeContext.isAboveAndroid9() is true; its toggles are
            // still wired up either way.
            if (!RuntimeContext.isAboveAndroid9()) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
            }
        }

        //日期水印相关
        dateOpenBtn = findViewById(R.id.date_open)
        dateCloseBtn = findViewById(R.id.date_close)
        //保存设置相关
        saveOpenBtn = findViewById(R.id.save_open)
        saveCloseBtn = findViewById(R.id.save_close)
        //播放声音相关
        playSoundOpenBtn = findViewById(R.id.play_sound_open)
        playSoundCloseBtn = findViewById(R.id.play_sound_close)
        //快门震动相关
        vibrationOpenBtn = findViewById(R.id.vibration_open)
        vibrationCloseBtn = findViewById(R.id.vibration_close)
        //拍照大图相关
        hdOpenBtn = findViewById(R.id.hd_open)
        hdCloseBtn = findViewById(R.id.hd_close)
        //权限管理
        permissionManage = findViewById(R.id.per_manage)
        //保存原相片设置相关
        saveOriginalPictureOpenBtn = findViewById(R.id.save_original_picture_open)
        saveOriginalPictureCloseBtn = findViewById(R.id.save_original_picture_close)
        //快捷切换胶卷 相关
        quickSwitchFilmOpenBtn = findViewById(R.id.quick_switch_open)
        quickSwitchFilmCloseBtn = findViewById(R.id.quick_switch_close)
        //下载胶卷相关
        downloadFilmText = findViewById(R.id.download_film)
        downloadProgressBar = findViewById(R.id.download_progress)

        // Paints each pair from its stored value before any listener exists, so the screen opens
        // showing the current settings, e.g. isShowPhotoDate true highlights date_open and dims
        // date_close.
        updateToggleColors(dateOpenBtn, dateCloseBtn, AppPreferences.instance.isShowPhotoDate)
        updateToggleColors(saveOpenBtn, saveCloseBtn, AppPreferences.instance.isSaveLocal)
        updateToggleColors(playSoundOpenBtn, playSoundCloseBtn, AppPreferences.instance.isPlaySound)
        updateToggleColors(vibrationOpenBtn, vibrationCloseBtn, AppPreferences.instance.isVibration)

        // The picture-info buttons are never kept in fields and are looked up by id on every use.
        // FimoButton must extend Button, since updateToggleColors takes Button parameters.
        findViewById<FimoButton>(R.id.picInfoOpen).apply {
            updateToggleColors(this, this@SettingActivity.findViewById(R.id.picInfoClose), AppPreferences.instance.isCanGetPhotoExif)
        }

        updateToggleColors(hdOpenBtn, hdCloseBtn, AppPreferences.instance.isCameraHd)
        updateToggleColors(quickSwitchFilmOpenBtn, quickSwitchFilmCloseBtn, AppPreferences.instance.isQuickSwitchFilm)
        updateToggleColors(saveOriginalPictureOpenBtn, saveOriginalPictureCloseBtn, AppPreferences.instance.isSaveOriginalPicture)

        findViewById<ImageView>(R.id.picInfoIv).apply {
            setOnClickListener(this@SettingActivity::onPicExifInfoClick)
        }
        // Method references are converted to View.OnClickListener; the View argument each handler
        // receives is ignored.
        dateOpenBtn.setOnClickListener(this::onDateOpenClick)
        dateCloseBtn.setOnClickListener(this::onDateCloseClick)
        saveOpenBtn.setOnClickListener(this::onSaveOpenClick)
        saveCloseBtn.setOnClickListener(this::onSaveCloseClick)
        playSoundOpenBtn.setOnClickListener(this::onPlaySoundOpenClick)
        playSoundCloseBtn.setOnClickListener(this::onPlaySoundCloseClick)
        vibrationOpenBtn.setOnClickListener(this::onVibrationOpenClick)
        vibrationCloseBtn.setOnClickListener(this::onVibrationCloseClick)
        findViewById<FimoButton>(R.id.picInfoOpen).apply {
            setOnClickListener(this@SettingActivity::onPicInfoOpenClick)
        }
        findViewById<FimoButton>(R.id.picInfoClose).apply {
            setOnClickListener(this@SettingActivity::onPicInfoCloseClick)
        }
        quickSwitchFilmOpenBtn.setOnClickListener(this::onQuickSwitchOpenClick)
        quickSwitchFilmCloseBtn.setOnClickListener(this::onQuickSwitchCloseClick)
        hdOpenBtn.setOnClickListener(this::onHdOpenClick)
        hdCloseBtn.setOnClickListener(this::onHdCloseClick)

        permissionManage.setOnClickListener(this::onPermissionManageClick)
        saveOriginalPictureOpenBtn.setOnClickListener(this::onSaveOriginalOpenClick)
        saveOriginalPictureCloseBtn.setOnClickListener(this::onSaveOriginalCloseClick)

        // 下载胶卷逻辑
        loadDownloadStatus()
        // The listener is attached while loadDownloadStatus is still running on IO, so a click
        // that arrives before the status read completes sees downloadType as NONE.
        downloadFilmText?.setOnClickListener(this::onDownloadFilmClick)

        findViewById<LinearLayout>(R.id.user_info).setOnClickListener(this::onUserInfoClick)
        findViewById<LinearLayout>(R.id.about).setOnClickListener(this::onAboutClick)
        findViewById<LinearLayout>(R.id.feedback).setOnClickListener(this::onFeedbackClick)
        findViewById<LinearLayout>(R.id.logout).setOnClickListener(this::onLogoutClick)

        findViewById<LinearLayout>(R.id.user_info_list).setOnClickListener(this::onUserInfoListClick)

        findViewById<LinearLayout>(R.id.user_third_share_list).setOnClickListener(this::onUserThirdShareListClick)

        findViewById<LinearLayout>(R.id.service).setOnClickListener(this::onServiceClick)
        findViewById<ImageView>(R.id.weibo).setOnClickListener(this::onWeiboClick)
        findViewById<ImageView>(R.id.instagram).setOnClickListener(this::onInstagramClick)

        updateSkinButtons()

        // Adjusts the header's top margin through StatusBarUtils once the layout is bound.
        StatusBarUtils.addTopMargin(findViewById(R.id.header))
    }

    override fun onLayoutReady() {
    }

    /**
     * Dismisses a still-visible info dialog so it is not left attached to a destroyed window. It
     * then removes the download progress callback, so the service stops calling showDownloadStatus
     * for this finished activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (picExifDialog?.isShowing == true) {
            picExifDialog!!.dismiss()
        }
        val serviceOvo = Axis.getService(DownloadFilmService::class.java)
        serviceOvo?.removeRefreshProgressCallBack()
    }

    private fun handleBackClick(view: View) {
        finish()
    }

    // 实验室入口
    private fun onLabClick(view: View) {
        Axis.getService(LabService::class.java)?.toLab(this)
    }

    /**
     * Every toggle handler follows the same pattern: log event "90002" with a per-setting code and
     * key1 set to "on" or "off", write the preference, then recolor the pair by reading the
     * preference back.
     */
    private fun onDateOpenClick(view: View) {
        val map = HashMap<String, String>()
        map["key1"] = "on"
        StatisticsDispatcher.getInstance().logEventWithParams("90002", "1001", map)
        AppPreferences.instance.isShowPhotoDate = true
        updateToggleColors(dateOpenBtn, dateCloseBtn, AppPreferences.instance.isShowPhotoDate)
    }

    private fun onDateCloseClick(view: View) {
        val map = HashMap<String, String>()
        map["key1"] = "off"
        StatisticsDispatcher.getInstance().logEventWithParams("90002", "1001", map)
        AppPreferences.instance.isShowPhotoDate = false
        updateToggleColors(dateOpenBtn, dateCloseBtn, AppPreferences.instance.isShowPhotoDate)
    }

    private fun onSaveOpenClick(view: View) {
        val map = HashMap<String, String>()
        map["key1"] = "on"
        StatisticsDispatcher.getInstance().logEventWithParams("90002", "2001", map)
        AppPreferences.instance.isSaveLocal = true
        updateToggleColors(saveOpenBtn, saveCloseBtn, AppPreferences.instance.isSaveLocal)
    }

    /**
     * Turning off local saving needs confirmation. Nothing changes until the positive button is
     * pressed, and the empty negative listener leaves the setting on.
     */
    private fun onSaveCloseClick(view: View) {
        val dialog = TipsDialog(this, R.string.setting_save_tip, R.string.setting_save_des)

        dialog.addNegativeListener {
        }

        // The log, the write and the recolor all run only on confirmation; until then isSaveLocal
        // and the button colors stay as they were.
        dialog.addPositiveListener {
            val map = HashMap<String, String>()
            map["key1"] = "off"
            StatisticsDispatcher.getInstance().logEventWithParams("90002", "2001", map)
            AppPreferences.instance.isSaveLocal = false
            updateToggleColors(saveOpenBtn, saveCloseBtn, AppPreferences.instance.isSaveLocal)
        }

        dialog.show()
    }

    private fun onPlaySoundOpenClick(view: View) {
        val map = HashMap<String, String>()
        map["key1"] = "on"
        StatisticsDispatcher.getInstance().logEventWithParams("90002", "7001", map)
        AppPreferences.instance.isPlaySound = true
        updateToggleColors(playSoundOpenBtn, playSoundCloseBtn, AppPreferences.instance.isPlaySound)
    }

    private fun onPlaySoundCloseClick(view: View) {
        val map = HashMap<String, String>()
        map["key1"] = "off"
        StatisticsDispatcher.getInstance().logEventWithParams("90002", "7001", map)
        AppPreferences.instance.isPlaySound = false
        updateToggleColors(playSoundOpenBtn, playSoundCloseBtn, AppPreferences.instance.isPlaySound)
    }

    private fun onVibrationOpenClick(view: View) {
        val map = HashMap<String, String>()
        map["key1"] = "on"
        StatisticsDispatcher.getInstance().logEventWithParams("90002", "6001", map)
        AppPreferences.instance.isVibration = true
        updateToggleColors(vibrationOpenBtn, vibrationCloseBtn, AppPreferences.instance.isVibration)
    }

    private fun onVibrationCloseClick(view: View) {
        val map = HashMap<String, String>()
        map["key1"] = "off"
        StatisticsDispatcher.getInstance().logEventWithParams("90002", "6001", map)
        AppPreferences.instance.isVibration = false
        updateToggleColors(vibrationOpenBtn, vibrationCloseBtn, AppPreferences.instance.isVibration)
    }

    private fun onPicInfoOpenClick(view: View) {
        val map = HashMap<String, String>()
        map["key1"] = "on"
        StatisticsDispatcher.getInstance().logEventWithParams("90002", "8001", map)
        AppPreferences.instance.isCanGetPhotoExif = true
        // Recolors from the literal new value rather than reading the preference back, and again
        // fetches both buttons by id because they are not fields.
        updateToggleColors(findViewById<FimoButton>(R.id.picInfoOpen), findViewById(R.id.picInfoClose), true)
    }

    private fun onPicInfoCloseClick(view: View) {
        val map = HashMap<String, String>()
        map["key1"] = "off"
        StatisticsDispatcher.getInstance().logEventWithParams("90002", "8001", map)
        AppPreferences.instance.isCanGetPhotoExif = false
        updateToggleColors(findViewById<FimoButton>(R.id.picInfoOpen), findViewById(R.id.picInfoClose), false)
    }

    private fun onQuickSwitchOpenClick(view: View) {
        val map = HashMap<String, String>()
        map["key1"] = "on"
        StatisticsDispatcher.getInstance().logEventWithParams("90002", "4001", map)
        AppPreferences.instance.isQuickSwitchFilm = true
        // Passes the literal true instead of re-reading isQuickSwitchFilm, so the pair shows the
        // value just written.
        updateToggleColors(quickSwitchFilmOpenBtn, quickSwitchFilmCloseBtn, true)
    }

    private fun onQuickSwitchCloseClick(view: View) {
        val map = HashMap<String, String>()
        map["key1"] = "off"
        StatisticsDispatcher.getInstance().logEventWithParams("90002", "4001", map)
        AppPreferences.instance.isQuickSwitchFilm = false
        updateToggleColors(quickSwitchFilmOpenBtn, quickSwitchFilmCloseBtn, false)
    }

    /**
     * Like the other toggles, but after the write it also posts the new value on RxBus under the
     * picture-size key, so any subscriber to that key hears of the change.
     */
    private fun onHdOpenClick(view: View) {
        val map = HashMap<String, String>()
        map["key1"] = "on"
        StatisticsDispatcher.getInstance().logEventWithParams("90002", "5001", map)
        AppPreferences.instance.isCameraHd = true
        updateToggleColors(hdOpenBtn, hdCloseBtn, AppPreferences.instance.isCameraHd)
        RxBus.getInstance().post("CAMERA_KEY_SET_PICTURE_SIZE",true)
    }

    private fun onHdCloseClick(view: View) {
        val map = HashMap<String, String>()
        map["key1"] = "off"
        StatisticsDispatcher.getInstance().logEventWithParams("90002", "5001", map)
        AppPreferences.instance.isCameraHd = false
        updateToggleColors(hdOpenBtn, hdCloseBtn, AppPreferences.instance.isCameraHd)
        // Posts false under the same key as onHdOpenClick, keeping RxBus subscribers in step with
        // isCameraHd.
        RxBus.getInstance().post("CAMERA_KEY_SET_PICTURE_SIZE",false)
    }

    private fun onPermissionManageClick(view: View) {
        PermissionManageActivity.start(this)
    }

    private fun onSaveOriginalOpenClick(view: View) {
        val map = HashMap<String, String>()
        map["key1"] = "on"
        StatisticsDispatcher.getInstance().logEventWithParams("90002", "3001", map)
        AppPreferences.instance.isSaveOriginalPicture = true
        updateToggleColors(saveOriginalPictureOpenBtn, saveOriginalPictureCloseBtn, AppPreferences.instance.isSaveOriginalPicture)
    }

    private fun onPicExifInfoClick(view: View) {
        // Builds a new dialog on every tap and overwrites the field; onDestroy dismisses only this
        // latest one.
        picExifDialog = PicExifTipsDialog(this@SettingActivity)
        picExifDialog?.show()
    }

    private fun onSaveOriginalCloseClick(view: View) {
        val map = HashMap<String, String>()
        map["key1"] = "off"
        StatisticsDispatcher.getInstance().logEventWithParams("90002", "3001", map)
        AppPreferences.instance.isSaveOriginalPicture = false
        updateToggleColors(saveOriginalPictureOpenBtn, saveOriginalPictureCloseBtn, AppPreferences.instance.isSaveOriginalPicture)
    }

    /**
     * Non-VIP users are sent to a subscription flow and the method returns before any download
     * logic runs. If the user-center service is missing, the VIP gate is skipped. For everyone
     * else, a download starts only from NONE or NEED_DOWNLOAD and only when the network is
     * available.
     */
    private fun onDownloadFilmClick(view: View) {

        val serviceUserCenter = Axis.getService(UserCenterService::class.java)

        // A null service counts as passing the gate, because the condition needs a non-null
        // service that reports isVIP false.
        if (serviceUserCenter != null && serviceUserCenter.isVIP.not()) {
            // Runs in lifecycleScope, so the subscription coroutine is cancelled when the activity
            // is destroyed. Its result status is only logged, and the download is not started
            // afterwards.
            lifecycleScope.launch {
                try {
                    LogUtils.i("下载全部胶卷，用户不是 VIP，弹出订阅页面")
                    val subscriptionManager = Axis.getService(UserCenterService::class.java)?.subscriptionManager
                    val result = subscriptionManager?.subscribePay(this@SettingActivity, 9)
                    LogUtils.i("订阅结果 result: ${result?.status}")
                } catch (e: Exception) {
                    LogUtils.d("订阅失败", e)
                }
            }
            return
        }

        //判断当前状态是没有下载关闭，否则直接过滤调点击
        if (downloadType == DownloadType.NONE || downloadType == DownloadType.NEED_DOWNLOAD) {
            if (!UserSession.isNetworkAvailable()) {
                ToastHelper.showLongResource(R.string.common_check_network)
            } else {
                // This scope is not tied to the activity lifecycle, so starting the download
                // continues even if the screen finishes first. It logs the event, then calls the
                // service with DownloadOriginType.Click.
                CoroutineScope(Dispatchers.IO).launch {
                    StatisticsDispatcher.getInstance().logKeyValue("90002", "9001")
                    val service  = Axis.getService(DownloadFilmService::class.java)
                    service?.startDownloadFilm(DownloadOriginType.Click)
                }
            }
        }
    }

    private fun onUserInfoClick(view: View) {
        openUserInfo()
    }

    private fun onAboutClick(view: View) {
        AboutActivity.start(this)
    }

    private fun onFeedbackClick(view: View) {
        Axis.getService(SettingService::class.java)?.toFeedback(this)
    }

    /**
     * Despite its name, this handler does not log out directly; logout() may first ask the user to
     * log in.
     */
    private fun onLogoutClick(view: View) {
        logout()
    }

    private fun onUserInfoListClick(view: View) {
        Axis.getService(SettingService::class.java)?.toUserInfoList(this)
    }

    private fun onUserThirdShareListClick(view: View) {
        Axis.getService(SettingService::class.java)?.toUserThirdShareList(this)
    }

    private fun onServiceClick(view: View) {
        CustServiceActivity.start(this)
    }

    /**
     * Logs event "90002"/"1101" and then opens the profile link through an ACTION_VIEW intent,
     * letting the system choose the app that handles it.
     */
    private fun onWeiboClick(view: View) {
        StatisticsDispatcher.getInstance().logKeyValue("90002", "1101")
        val intent = Intent()
        intent.action = "android.intent.action.VIEW"
        val uri = Uri.parse("https://weibo.com/u/0000000000/")
        intent.data = uri
        startActivity(intent)
    }

    private fun onInstagramClick(view: View) {
        // Same as the Weibo handler, but logs code "1201" and opens a different link.
        StatisticsDispatcher.getInstance().logKeyValue("90002", "1201")
        val intent = Intent()
        intent.action = "android.intent.action.VIEW"
        val uri = Uri.parse("https://www.instagram.com/example_studio/")
        intent.data = uri
        startActivity(intent)
    }

    /**
     * Highlights the chosen skin button, dims the other two, stores its code in skinReplace (Black
     * 1, White 2, Auto 3) and logs that name. The toast appears only when the stored code changes.
     * For example, with skinReplace 3, tapping White shows the toast, stores 2 and logs "White". A
     * view that matches none of the three is still highlighted, changes no preference and is
     * logged with an empty key1.
     */
    fun toggleSkinBtn(btnChoose: View) {
        var res = ""
        (btnChoose as Button).setTextColor(Color.parseColor("#AB8E4E"))
        // Views are compared with ==, which for View is reference equality, so the argument must
        // be the very button instance found by that id.
        if (btnChoose == findViewById<FimoButton>(R.id.skinInfoBlack)) {
            if (AppPreferences.instance.skinReplace != 1) {
                ToastHelper.showShortMessage(resources.getString(R.string.setting_skin_has_changed))
            }
            findViewById<FimoButton>(R.id.skinInfoSys).setTextColor(Color.parseColor("#666666"))
            findViewById<FimoButton>(R.id.skinInfoWhite).setTextColor(Color.parseColor("#666666"))
            AppPreferences.instance.skinReplace = 1
            res = "Black"
        } else if (btnChoose == findViewById<FimoButton>(R.id.skinInfoWhite)) {
            if (AppPreferences.instance.skinReplace != 2) {
                ToastHelper.showShortMessage(resources.getString(R.string.setting_skin_has_changed))
            }
            findViewById<FimoButton>(R.id.skinInfoBlack).setTextColor(Color.parseColor("#666666"))
            findViewById<FimoButton>(R.id.skinInfoSys).setTextColor(Color.parseColor("#666666"))
            AppPreferences.instance.skinReplace = 2
            res = "White"
        } else if (btnChoose == findViewById<FimoButton>(R.id.skinInfoSys)) {
            if (AppPreferences.instance.skinReplace != 3) {
                ToastHelper.showShortMessage(resources.getString(R.string.setting_skin_has_changed))
            }
            findViewById<FimoButton>(R.id.skinInfoBlack).setTextColor(Color.parseColor("#666666"))
            findViewById<FimoButton>(R.id.skinInfoWhite).setTextColor(Color.parseColor("#666666"))
            AppPreferences.instance.skinReplace = 3
            res = "Auto"
        }
        val map = HashMap<String, String>()
        map["key1"] = res
        StatisticsDispatcher.getInstance().logEventWithParams("90002", "1301", map)
    }

    /**
     * Mirrors toggleSkinBtn's mapping to color the buttons at startup without toasting or logging.
     * Any skinReplace value other than 1, 2 or 3 leaves all three buttons in their layout colors.
     */
    private fun updateSkinButtons() {
        val isBlack = AppPreferences.instance.skinReplace
        if (isBlack == 1) {
            findViewById<FimoButton>(R.id.skinInfoBlack).setTextColor(Color.parseColor("#AB8E4E"))
            findViewById<FimoButton>(R.id.skinInfoSys).setTextColor(Color.parseColor("#666666"))
            findViewById<FimoButton>(R.id.skinInfoWhite).setTextColor(Color.parseColor("#666666"))
        } else if (isBlack == 2) {
            findViewById<FimoButton>(R.id.skinInfoBlack).setTextColor(Color.parseColor("#666666"))
            findViewById<FimoButton>(R.id.skinInfoSys).setTextColor(Color.parseColor("#666666"))
            findViewById<FimoButton>(R.id.skinInfoWhite).setTextColor(Color.parseColor("#AB8E4E"))
        } else if (isBlack == 3) {
            findViewById<FimoButton>(R.id.skinInfoBlack).setTextColor(Color.parseColor("#666666"))
            findViewById<FimoButton>(R.id.skinInfoWhite).setTextColor(Color.parseColor("#666666"))
            findViewById<FimoButton>(R.id.skinInfoSys).setTextColor(Color.parseColor("#AB8E4E"))
        }
    }

    /**
     * A user counts as logged in only if user.value is non-null and checkValid() returns true.
     * Otherwise a login dialog is shown, and toLogOut runs only after a successful login that
     * yields a valid user. Cancelling, or a null dialog, does nothing.
     */
    private fun logout() {
        val userCenterService = Axis.getService(UserCenterService::class.java)
        val user = userCenterService?.user?.value
        val isLogin = user?.checkValid() ?: false
        if (!isLogin) {
            LogUtils.i("设置页跳转个人信息页, 用户未登录")
            val serviceUserCenter = Axis.getService(UserCenterService::class.java)
            serviceUserCenter?.getLoginDialog(this,object:
                OnLoginCallback {
                // The user is read again and revalidated after login, so a reported success with a
                // missing or invalid user still does not proceed.
                override fun loginState(login: Boolean) {
                    if (login){
                        val service = Axis.getService(UserCenterService::class.java)
                        val user = service?.user?.value
                        if (user != null){
                            if (user.checkValid()){
                                Axis.getService(SettingService::class.java)?.toLogOut(this@SettingActivity)
                            }
                        }
                    }
                }

                override fun cancel() {

                }

            })?.show()
        } else {
            Axis.getService(SettingService::class.java)?.toLogOut(this@SettingActivity)
        }
    }

    /**
     * Uses the same login gate as logout(), but leads to UserInfoActivity instead of toLogOut.
     */
    private fun openUserInfo() {
        val userCenterService = Axis.getService(UserCenterService::class.java)
        val user = userCenterService?.user?.value
        val isLogin = user?.checkValid() ?: false
        if (!isLogin) {
            LogUtils.i("设置页跳转个人信息页, 用户未登录")
            val serviceUserCenter = Axis.getService(UserCenterService::class.java)
            serviceUserCenter?.getLoginDialog(this,object:
                OnLoginCallback {
                override fun loginState(login: Boolean) {
                    if (login){
                        val service = Axis.getService(UserCenterService::class.java)
                        val user = service?.user?.value
                        if (user != null){
                            if (user.checkValid()){
                                UserInfoActivity.start(this@SettingActivity)
                            }
                        }
                    }
                }

                override fun cancel() {

                }

            })?.show()
        } else {
            UserInfoActivity.start(this@SettingActivity)
        }
    }

    /**
     * Exactly one button of the pair is highlighted with #AB8E4E and the other dimmed with
     * #666666. For example, isOn false gives btnOn #666666 and btnOff #AB8E4E.
     */
    private fun updateToggleColors(btnOn: Button, btnOff: Button, isOn: Boolean) {
        btnOn.setTextColor(Color.parseColor(if (isOn) "#AB8E4E" else "#666666"))
        btnOff.setTextColor(Color.parseColor(if (isOn) "#666666" else "#AB8E4E"))
    }

    /**
     * 获取胶卷下载状态
     */
    private fun loadDownloadStatus() {
        // Runs on an IO coroutine that is not tied to the lifecycle. The callback is registered
        // before the snapshot is read, so progress reported after registration reaches the UI, and
        // the snapshot then repaints with the service's current state. A progress of 100 maps to
        // HAD_DONE; any other value, e.g. 42, shows as DOWNLOADING with "42%".
        CoroutineScope(Dispatchers.IO).launch {
            val service = Axis.getService(DownloadFilmService::class.java)
            service?.let {
                it.setRefreshProgressCallBack { progress ->
                    if (progress == 100) {
                        showDownloadStatus(DownloadType.HAD_DONE)
                    } else {
                        showDownloadStatus(DownloadType.DOWNLOADING, progress)
                    }
                }
                // A null status from the service becomes NONE, which also reopens the click gate
                // in onDownloadFilmClick.
                downloadType = it.getDownloadStatus() ?: DownloadType.NONE
                showDownloadStatus(downloadType, it.getCurrentProgress())
            }
        }
    }

    /**
     * Callers run on IO threads, so the painting is posted to Dispatchers.Main. HAD_DONE resets
     * the bar and shows the done text. DOWNLOADING shows the bar and percentage. NONE,
     * NEED_DOWNLOAD, null and any other state fall to the download prompt in #B7A469.
     * downloadProgress defaults to 0 and is used only by the DOWNLOADING branch.
     */
    private fun showDownloadStatus(downloadType: DownloadType?, downloadProgress: Int = 0) {
        if (downloadFilmText == null) {
            return
        }
        if (downloadProgressBar == null) {
            return
        }
        CoroutineScope(Dispatchers.Main).launch {
            when(downloadType) {
                DownloadType.HAD_DONE -> {
                    downloadProgressBar?.progress = 0
                    downloadFilmText?.text = resources.getString(R.string.setting_done)
                    downloadFilmText?.setTextColor(Color.parseColor("#636363"))
                }
                DownloadType.DOWNLOADING -> {
                    // The value is set on the bar as given and the same number is shown as "n%",
                    // so the bar's max in the layout determines how full, e.g., 42 looks.
                    downloadProgressBar?.progress = downloadProgress
                    downloadFilmText?.text = "${downloadProgress}%"
                    downloadFilmText?.setTextColor(Color.parseColor("#636363"))
                }
                else -> {
                    downloadProgressBar?.progress = 0
                    downloadFilmText?.text = resources.getString(R.string.setting_download)
                    downloadFilmText?.setTextColor(Color.parseColor("#B7A469"))
                }
            }
        }
    }
}
