/*
 * Gates app startup on privacy consent, loads local data in the background, then forwards once to
 * the camera or polaroid screen and closes itself. onCreate shows a first-consent or policy-update
 * dialog when needed and starts the local-data load. Either the load completion or a dialog's
 * agree handler calls jumpToMainPage. The main-thread flags localDataLoaded and mainPageJumped
 * coordinate these paths so the jump happens only after both consent and data are ready. The
 * companion launchers pass film tip or push action extras, which are forwarded during navigation.
 */
package com.pririvia.camera.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.device.AppPreferences
import app.core.push.intent.PushIntentHandler
import app.support.common.storage.KvStore
import app.stats.StatisticsDispatcher
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.R
import com.pririvia.camera.base.util.CoroutineScopeKit
import com.pririvia.camera.camera.api.CameraService
import com.pririvia.camera.common.app.FimoBaseActivity
import com.pririvia.camera.data.api.FilmUtil
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.IFilmPhotoRepository
import com.pririvia.camera.init.api.InitService
import com.pririvia.camera.usecenter.api.UserCenterService
import com.pririvia.camera.web.api.WebService
import app.core.subscribe.SubscribeCallback
import com.pririvia.user.SubManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.jessyan.autosize.internal.CancelAdapt
import tv.athena.core.axis.Axis
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class StartActivity : FimoBaseActivity(), CancelAdapt {

    override fun getLayoutId(): Int = -1

    override fun onLayoutReady() {}

    companion object {

        /**
         * The justLaunch extra makes onCreate finish the new instance right after the task-root
         * check.
         */
        fun launch(context: Context) {
            val intent = Intent(context, StartActivity::class.java)
            intent.putExtra("justLaunch", true)
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an Activity.
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }

        fun launchWithFilmTip(context: Context, filmTip: String) {
            val intent = Intent(context, StartActivity::class.java)
            // jumpToMainPage forwards this extra to the camera service, and on the polaroid route
            // it overrides the current film's tip.
            intent.putExtra("filmTip", filmTip)
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }

        /**
         * 供推送服务调用启动
         * @param context
         * @param action push 里类型
         */
        fun launchFromPush(context: Context, action: String) {
            System.out.println("launchFromPush  context:  " + context + "   action:   " + action)
            val intent = Intent(context, StartActivity::class.java)
            // jumpToMainPage forwards this action to whichever camera route it picks.
            intent.putExtra("action", action)
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
    }

    /**
     * Set on the main thread once initLocalData returns; the agree handlers jump only when it is
     * true.
     */
    private var localDataLoaded = false

    /**
     * The load completion, both agree handlers and the VIP dialog close can all reach
     * jumpToMainPage, so this flag keeps navigation and finish to a single run.
     */
    private var mainPageJumped = false

    private var privacyDialog: android.app.Dialog? = null

    /**
     * Only handleJumpMainPage reads this flag, and it refuses to jump while the flag is false.
     */
    private var adClosed = false
    /**
     * SubscribeCallback keeps this in step with the subscription dialog's visibility.
     */
    private var vipDialogShowing = false

    /**
     * 第一次隐私政策同意按钮点击
     */
    fun onPrivacyAgreed(v: View) {
        // setCheckPrivacy(true) must run before handleLaunchIntent, because that method ignores
        // the intent until consent is recorded.
        CoroutineScopeKit.launch(lifecycleScope, Dispatchers.IO) {

            // Clearing the update flag means a later start will not show the update dialog after
            // this first consent.
            KvStore.getInstance().put("isPrivacyUpdate", false)
            AppPreferences.setCheckPrivacy(true)
            Axis.getService(InitService::class.java)
                ?.initThirdPartyLibrary(applicationContext, true)
            handleLaunchIntent()

            withContext(Dispatchers.Main) {

                StatisticsDispatcher.getInstance()
                    .onPageEnd(this@StartActivity)

                // If local data is still loading, nothing happens here and the jump is left to the
                // load completion in onCreate.
                if (localDataLoaded) {
                    jumpToMainPage()
                }
            }

        }
    }

    /**
     * 隐私政策更新点击
     */
    fun onPrivacyUpdateAgreed(v: View) {
        // No libraries are initialised on this path; the jump is tried first on the main thread,
        // and the policy value and a timestamp are logged afterwards on IO.
        CoroutineScopeKit.launch(lifecycleScope, Dispatchers.IO) {

            KvStore.getInstance().put("isPrivacyUpdate", false)

            withContext(Dispatchers.Main) {
                if (localDataLoaded) {
                    jumpToMainPage()
                }
            }

            val policy = Axis.getService(
                WebService::class.java
            )?.getPrivacyPolicy()

            // The timestamp pattern separates date fields with colons and ends with a space, and
            // Locale.US keeps its digits ASCII.
            StatisticsDispatcher.getInstance().logEventWithParams(
                "10001",
                "2002",
                hashMapOf(
                    "key1" to policy,
                    "key2" to SimpleDateFormat("yyyy:MM:dd HH:mm:ss ", Locale.US).format(
                        Date()
                    )
                )
            )
        }
    }

    /**
     * onCreate calls this, and onPrivacyAgreed calls it again, so a push intent skipped before
     * consent is still handled once the user agrees.
     */
    private fun handleLaunchIntent() {
        if (AppPreferences.isCheckPrivacy()) {
            PushIntentHandler.handle(intent)
        }
    }

    private fun jumpToMainPage() {
        if (mainPageJumped) return
        mainPageJumped = true
        // The film is queried on IO and the callback runs on the main thread; finish happens only
        // after the target screen has been started.
        checkCurrentFilm {
            // Polaroid or tear films go to toPolaroid, where a missing filmTip extra falls back to
            // the current film's tip; every other case, including a null film, goes to toCamera
            // with the extra unchanged.
            if (FilmUtil.isPolaroid(it?.tip) || FilmUtil.isTear(it?.tip)) {
                Axis.getService(CameraService::class.java)?.toPolaroid(
                    this,
                    intent?.getStringExtra("filmTip") ?: it?.tip,
                    intent?.getStringExtra("action")
                )
            } else {
                Axis.getService(CameraService::class.java)?.toCamera(
                    this,
                    intent?.getStringExtra("filmTip"),
                    intent?.getStringExtra("action")
                )
            }
            finish()
        }
    }

    fun onVipDesClick(v: View) {
        openVipPage()
    }

    private fun openVipPage() {
        lifecycleScope.launch(Dispatchers.Main) {
            SubManager.loadConfigAndShowSubscribeDlg(
                this@StartActivity,
                "",
                object : SubscribeCallback {
                    override fun onDialogClosed() {
                        // The flag is cleared before the jump is retried, because
                        // handleJumpMainPage refuses while a dialog is showing.
                        vipDialogShowing = false
                        handleJumpMainPage()
                    }

                    override fun onDialogShowChanged(show: Boolean) {
                        vipDialogShowing = show
                    }
                })
        }

    }

    /**
     * block receives null when the repository service is missing or has no current film.
     */
    private fun checkCurrentFilm(block: (Film?) -> Unit) {
        // 启动协程
        lifecycleScope.launch(Dispatchers.Main) {
            // 在 IO 线程查询当前胶卷，再回到主线程回调
            val currFilm = withContext(Dispatchers.IO) {
                Axis.getService(IFilmPhotoRepository::class.java)
                    ?.queryCurrentFilm()
            }
            block(currFilm)
        }
    }

    private fun handleJumpMainPage() {

        LogUtils.iTag(
            "SplashAdHelper",
            "handleJumpMainPage isFinishing ${isFinishing}  isVipDialogShow $vipDialogShowing, isAdClose $adClosed"
        )

        // The jump proceeds only when the activity is not finishing, no subscription dialog is
        // showing and adClosed is true.
        if (isFinishing || vipDialogShowing || !adClosed) {
            return
        }
        jumpToMainPage()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_start)

        if (!isTaskRoot) {
            val intent = intent
            if (intent != null) {
                val action = intent.action

                // 任务栈已存在时又从桌面图标启动，直接关闭
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action) {
                    finish()
                    return
                }
            }
        }

        intent?.let {
            // Intents built by launch() carry justLaunch, so such a start closes this instance
            // without loading data.
            if (it.getBooleanExtra("justLaunch", false)) {
                finish()
                return
            }
        }

        // Push extras are handled now only if consent was recorded on an earlier start.
        handleLaunchIntent()

        localDataLoaded = false

        LogUtils.i("================== StartActivity ==================")
        LogUtils.i("VersionName: 3.14.3")
        LogUtils.i("VersionCode: 32165")
        LogUtils.i("Channel: GM")
        LogUtils.i("Debug: NO")

        findViewById<TextView>(R.id.tv_vip_des).setOnClickListener(::onVipDesClick)

        // The consent dialog is shown before local data starts loading, so the loading below always
        // sees it and leaves the jump to its agree handler.
        // Agreement wins over the update flag: only users who already agreed can be shown the
        // update dialog.
        if (!AppPreferences.isCheckPrivacy()) {
            // If the service lookup returns null, privacyDialog stays null and the load completion
            // jumps straight away.
            val service = Axis.getService(UserCenterService::class.java)
            privacyDialog =
                service?.getPrivacyDialog(this@StartActivity, ::onPrivacyAgreed, false)?.also {
                    it.show()
                }
        } else
            if (KvStore.getInstance()
                    .getBoolean("isPrivacyUpdate", false)
            ) {
                val service = Axis.getService(UserCenterService::class.java)
                privacyDialog =
                    service?.getPrivacyDialog(this@StartActivity, ::onPrivacyUpdateAgreed, true)
                        ?.also { it.show() }
            }

        // This load runs in a fresh IO scope rather than lifecycleScope, so the activity's
        // lifecycle does not cancel it.
        CoroutineScope(Dispatchers.IO).launch {

            Axis.getService(InitService::class.java)?.initLocalData(this@StartActivity)

            withContext(Dispatchers.Main) {
                localDataLoaded = true

                privacyDialog?.let {
                    // While a consent dialog is open, its agree handler performs the jump and
                    // finds localDataLoaded already true.
                    if (it.isShowing) return@withContext
                }

                jumpToMainPage()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
