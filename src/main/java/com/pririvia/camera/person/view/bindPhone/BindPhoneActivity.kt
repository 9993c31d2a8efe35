/*
 * Runs the bind-phone screen: the user types a phone number, requests an SMS code, types the code,
 * then submits both to the user-center service. Text watchers copy the two inputs into the phone
 * and verifyCode fields, and these decide whether the next button is enabled. The get-code button
 * is driven by a SmsCountdown whose start, tick and finish callbacks toggle its clickability and
 * label. The countdown deadline is cached through VerifyPhoneActivity after each SMS request and
 * again on destroy, so reopening for the same number can resume the wait. Results go out as a
 * BindPhoneResultEvent (only when a uuid was passed in), an RxBus post, and a VerifyForBindEvent
 * that this activity itself receives in order to close.
 */
package com.pririvia.camera.person.view.bindPhone

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.camera.util.RxBus
import app.camera.util.StatusBarUtils
import app.person.film.SmsCountdown
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.common.widget.LoadingDialog
import com.pririvia.camera.netcenter.api.NetCenterService
import com.pririvia.camera.netcenter.api.bean.NetCenterException
import com.pririvia.camera.netcenter.api.bean.req.SmsCodeData
import com.pririvia.camera.netcenter.api.bean.req.SmsCodeType
import com.pririvia.camera.person.R
import com.pririvia.camera.person.VerifyForBindEvent
import com.pririvia.camera.person.api.event.BindPhoneResultEvent
import com.pririvia.camera.usecenter.api.UserCenterService
import com.pririvia.camera.usecenter.api.bean.User
import com.pririvia.camera.usecenter.app.FimoBaseUserActivity
import drag.util.LogHelper
import app.camera.util.ScreenUtils as ScreenMetrics
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.athena.annotation.MessageBinding
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import ui.toast.FimoToast as AppToast

/**
 * 绑定手机号界面
 */
class BindPhoneActivity : FimoBaseUserActivity() {
    /**
     * Created on first use, which is in initViews when its listener is attached; it is released in
     * onDestroy after its deadline is read.
     */
    private val delayHelper: SmsCountdown by lazy {
        SmsCountdown()
    }

    /**
     * Filled from the launch intent in onCreate; when it is empty, no BindPhoneResultEvent is
     * posted on back or on success.
     */
    private var uuid: String = ""

    /**
     * Created once by showLoading and reused for every later request.
     */
    private var loadingDialog3: LoadingDialog? = null
    private var phone: String? = null
    private var verifyCode: String? = null

    /**
     * Returns an empty string when the view or its text is missing, so callers never see null.
     */
    private fun getPhoneInput() = this.findViewById<EditText?>(R.id.phone_info)?.text?.toString().orEmpty().trim()
    /**
     * Drops inner spaces so that formatted input such as "138 0013 8000" becomes 11 digits and
     * passes the length checks.
     */
    private fun getPhoneNumber() = getPhoneInput().trim().replace(" ", "")

    /**
     * Works out how many seconds to count down, then starts the countdown. A failed request still
     * starts it, using the 180-second fallback.
     */
    private fun requestSmsCode(phone: String) {
        showLoading()
        lifecycleScope.launch {
            // Reuses a cached deadline only for the same number and the BIND type. For example, a
            // deadline 60,500 ms ahead gives 60 after integer division, which lies in 2..180, so
            // no new SMS is sent.
            val time = VerifyPhoneActivity.getCachedDelay()?.run {
                val remaining = (timestamp - System.currentTimeMillis()) / 1000
                if (this.phone == phone &&
                    type == SmsCodeType.BIND &&
                    remaining in 2..180
                ) {
                    remaining.toInt()
                } else null
            } ?: try {
                // A missing service or a null await result falls back to 180 seconds.
                val seconds = withContext(Dispatchers.IO) {
                    Axis.getService(NetCenterService::class.java)?.smsCodeAsync(SmsCodeData(phone, SmsCodeType.BIND))
                        ?.await()
                } ?: 180
                // 记录本次短信的截止时间，再次请求同一号码时复用倒计时
                val recordTime = System.currentTimeMillis() + seconds * 1000
                LogHelper.logInfo("【Bind】发送短信成功，手机：$phone，time：$seconds, record: $recordTime")
                // Caching the deadline lets a later call for the same number, possibly from a new
                // instance, take the reuse branch above.
                VerifyPhoneActivity.cacheDelay(SmsCountdown.DelayInfo(phone, SmsCodeType.BIND, recordTime))
                seconds
            } catch (e: Exception) {
                // Cancellation is rethrown so the coroutine stops when the lifecycle scope ends,
                // instead of being shown as an SMS error.
                if (e is CancellationException) throw e
                e.printStackTrace()
                var seconds = 180
                if (e is NetCenterException) {
                    AppToast.show(smsErrorResId(e))
                    LogHelper.logInfo("【Bind】发送短信异常1,手机：$phone, ${e.message}")
                } else {
                    AppToast.show(R.string.person_get_sms_error)
                    LogHelper.logInfo("【Bind】发送短信异常2,手机：$phone，${e.message}")
                }
                dismissLoading()
                seconds
            }
            // 开启验证界面
            LogHelper.logInfo("【Bind】开启验证界面")
            dismissLoading()
            // Blocks the button right away rather than waiting for the countdown's onStart
            // callback.
            setGetCodeButtonEnabled(false)
            delayHelper.setSeconds(time)
            delayHelper.start()
        }
    }

    /**
     * Maps a 406 error's message to a toast string; any other code, or an unknown message, falls
     * back to the generic SMS error. For "unbind" and "bind" it also asks the user-center service
     * to refresh user info.
     */
    private suspend fun smsErrorResId(e: NetCenterException) = when (e.code) {
        406 -> when (e.message) {
            "phone exist" -> R.string.person_bind_number_bound
            "phone format error" -> R.string.person_get_sms_error
            "unbind" -> {
                // 刷新用户信息
                Axis.getService(UserCenterService::class.java)?.refreshUserInfo()
                R.string.person_unbind_error
            }

            "repeat" -> R.string.person_get_sms_too_frequently
            "bind" -> {
                // 刷新用户信息
                Axis.getService(UserCenterService::class.java)?.refreshUserInfo()
                R.string.person_bind_has_bound
            }

            "max count" -> R.string.person_get_sms_capped
            "send error" -> R.string.person_get_sms_error
            else -> R.string.person_get_sms_error
        }

        else -> R.string.person_get_sms_error
    }

    /**
     * Reads the field kept by the code watcher, not the view.
     */
    private fun getVerifyCodeInput() = this.verifyCode.orEmpty().trim()

    private fun dismissLoading() {
        this.loadingDialog3?.dismiss()
    }


    companion object {
        const val EXTRA_UUID = "UUID"
        const val TAG = "BindPhoneActivity"
        const val PHONE_LENGTH = 11
        const val CODE_LENGTH = 4
        /**
         * Passing the default empty uuid opens the screen without any BindPhoneResultEvent being
         * posted later.
         */
        fun start(context: Context, uuid: String = "") {
            context.startActivity(Intent(context, BindPhoneActivity::class.java).apply {
                putExtra(EXTRA_UUID, uuid)
            })
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.person_activity_bind_phone
    }

    override fun onInitData(savedInstanceState: Bundle?) {
        super.onInitData(savedInstanceState)
        // UI : 状态栏背景占位
        this.findViewById<ImageView?>(R.id.status_bar_replace)?.run {
            // Sizes the status-bar placeholder to the screen width and the status-bar height. It
            // builds new params only when the view has none, and otherwise edits the existing ones
            // in place.
            layoutParams = when (layoutParams) {
                null -> ViewGroup.LayoutParams(ScreenMetrics.getScreenWidth(), StatusBarUtils.getStatusBarHeight())
                else -> layoutParams.apply {
                    width = ScreenMetrics.getScreenWidth()
                    height = StatusBarUtils.getStatusBarHeight()
                }
            }
        }
        // Posted so the keyboard is requested after the field is attached and laid out.
        this.findViewById<EditText?>(R.id.phone_info)?.post {
            this@BindPhoneActivity.showKeyboard()
        }
        this.initViews()
    }

    private fun initViews() {
        // Sets the first enabled state once; after that, updateNextButton recomputes it on every
        // text change.
        this.findViewById<TextView?>(R.id.next)?.isEnabled =
            getPhoneNumber().let { phone ->
                (phone.startsWith("1") && phone.length == 11 && getVerifyCodeInput().length == 4)
            }
        // 返回按钮事件
        this.findViewById<ImageView?>(R.id.back)?.setOnClickListener {
            onBackClick(it)
        }
        this.findViewById<EditText?>(R.id.phone_info)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                this@BindPhoneActivity.phone = s?.toString()
                updateNextButton()
            }
        })
        this.findViewById<EditText?>(R.id.verify_code_info)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                this@BindPhoneActivity.verifyCode = s?.toString()
                updateNextButton()
            }
        })
        this.findViewById<TextView?>(R.id.next)?.setOnClickListener {
            onNextClick(it)
        }
        this.findViewById<TextView?>(R.id.tvGetCode)?.setOnClickListener {
            onGetCodeClick(it)
        }
        // onStart and onTick keep the button unclickable; only onFinish re-enables it and sets the
        // resend label.
        delayHelper.setListener(object : SmsCountdown.CountdownListener {
            override fun onFinish() {
                this@BindPhoneActivity.setGetCodeButtonEnabled(true)
                this@BindPhoneActivity.findViewById<TextView?>(R.id.tvGetCode)?.text =
                    this@BindPhoneActivity.getString(R.string.person_resend)
            }

            override fun onStart() = this@BindPhoneActivity.setGetCodeButtonEnabled(false)

            // The countdown supplies the number of seconds left, which is formatted into the
            // button label.
            override fun onTick(seconds: Int) {
                this@BindPhoneActivity.findViewById<TextView?>(R.id.tvGetCode)?.text =
                    this@BindPhoneActivity.getString(R.string.person_second, seconds).format()
                this@BindPhoneActivity.setGetCodeButtonEnabled(false)
            }
        })
    }

    private fun onBackClick(v: View) {
        // Posts the same results as onBackPressed, but by calling finish directly instead of the
        // default back handling.
        if (uuid.isNotEmpty()) {
            Sly.postMessage(BindPhoneResultEvent(uuid, false))
        }
        RxBus.getInstance().post("usercenter_bind_phone", false)
        LogUtils.iTag(TAG, "click back button and exit bindPhone page")
        this.finish()
    }

    private fun onNextClick(v: View?) {
        this.bindPhone()
    }

    private fun onGetCodeClick(view: View) {
        // Rejects any number that does not start with "1" or is not exactly 11 digits after spaces
        // are removed, before any loading or network work.
        getPhoneNumber().let { phone ->
            if (!phone.startsWith("1") || phone.length != 11) {
                AppToast.show(R.string.person_phone_illegal)
                return
            }
            requestSmsCode(this@BindPhoneActivity.getPhoneNumber())
        }
    }

    private fun showKeyboard() {
        this.findViewById<EditText?>(R.id.phone_info)?.let {
            KeyboardUtils.showSoftInput(it)
        }
    }


    private fun updateNextButton() {
        // Only length is checked here, so a number of any leading digit enables the button once
        // the code has 4 characters.
        val phone = (this.phone ?: "").trim()
        this.findViewById<TextView?>(R.id.next)?.isEnabled =
            (phone.length == 11 && getVerifyCodeInput().length == 4)
    }

    /**
     * 设置发送验证码按钮是否可用
     * @param isEnabled Boolean 是否可用
     */
    private fun setGetCodeButtonEnabled(isEnabled: Boolean) {
        // Changes clickability rather than the enabled state, so the view keeps its normal look
        // apart from the text color set below.
        findViewById<TextView?>(R.id.tvGetCode)?.isClickable = isEnabled
        findViewById<TextView?>(R.id.tvGetCode)?.setTextColor(
            if (isEnabled) Color.parseColor("#FFAF8746") else Color.parseColor("#E6B39561")
        )
    }

    private fun showLoading() {
        if (this.loadingDialog3 == null) {
            this.loadingDialog3 = LoadingDialog(this, "svga/loading_normal.svga")
        }
        // Made non-cancelable so the user cannot dismiss it while a request runs; each request
        // path dismisses it itself.
        this.loadingDialog3?.setCancelable(false)
        this.loadingDialog3?.show()
    }

    private fun bindPhone() {
        showLoading()
        this.lifecycleScope.launch {
            try {
                // Any exception from the service lands in the catch below; the success steps after
                // the try run only when none was thrown.
                withContext(Dispatchers.IO) {
                    val service = Axis.getService(UserCenterService::class.java)
                    service?.bindPhone(getPhoneNumber(), getVerifyCodeInput())
                }
            } catch (e: Exception) {
                this@BindPhoneActivity.dismissLoading()
                when (e) {
                    is NetCenterException -> {
                        // Only a 406 is matched by message; every other failure shows the generic
                        // bind-failure toast.
                        if (e.code == 406) {
                            when (e.message) {
                                "user have phone" -> {
                                    // 刷新用户信息
                                    Axis.getService(UserCenterService::class.java)?.refreshUserInfo()
                                    AppToast.show(R.string.person_bind_has_bound)
                                }

                                "phone exist" -> {
                                    AppToast.show(R.string.person_bind_number_bound)
                                }

                                "code error" -> {
                                    AppToast.show(R.string.person_bind_sms_error)
                                }

                                else -> {
                                    AppToast.show(R.string.person_bind_failed)
                                }
                            }
                        } else {
                            AppToast.show(R.string.person_bind_failure)
                        }
                    }

                    else -> {
                        AppToast.show(R.string.person_bind_failure)
                    }
                }
                // Returns before the success toast and events, so a failed bind posts no result.
                return@launch
            }
            this@BindPhoneActivity.dismissLoading()
            AppToast.show(R.string.person_bind_success)
            if (uuid.isNotEmpty()) {
                Sly.postMessage(BindPhoneResultEvent(uuid, true))
            }
            // This activity is subscribed to this event, so posting it also ends up calling
            // onMessageEvent here, which finishes the screen.
            Sly.postMessage(VerifyForBindEvent())
            RxBus.getInstance().post("usercenter_bind_phone", true)
        }
    }

    override fun onLayoutReady() {
        // 无需额外处理
    }

    /**
     * The results are posted after the default back handling has begun finishing the activity.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        LogUtils.iTag(TAG, "onBackPressed")
        if (uuid.isNotEmpty()) {
            Sly.postMessage(BindPhoneResultEvent(uuid, false))
        }
        RxBus.getInstance().post("usercenter_bind_phone", false)
    }

    /**
     * A null user closes the screen.
     */
    override fun onUserChanged(user: User?) {
        super.onUserChanged(user)
        if (user == null) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate so the setting is in place before the base activity sets up
        // its window.
        setImmersive(false)
        super.onCreate(savedInstanceState)
        // Paired with unSubscribe in onDestroy; without it, onMessageEvent would never receive
        // VerifyForBindEvent.
        Sly.subscribe(this)
        uuid = intent.getStringExtra(EXTRA_UUID) ?: ""
        LogHelper.logInfo("进入BindPhoneActivity界面")
    }

    override fun onDestroy() {
        super.onDestroy()
        Sly.unSubscribe(this)
        LogHelper.logInfo("退出BindPhoneActivity界面")
        // The deadline is read before release, which would otherwise clear it. Every value other
        // than -1000 is cached under the current number so a later visit can reuse it.
        val recordTime = delayHelper.getDeadline()
        delayHelper.release()
        if (recordTime != -1000L) {
            VerifyPhoneActivity.cacheDelay(SmsCountdown.DelayInfo(getPhoneNumber(), SmsCodeType.BIND, recordTime))
        }
    }

    /**
     * Finishes the screen when any VerifyForBindEvent is posted, including the one this activity
     * posts after a successful bind.
     */
    @MessageBinding(scheduler = 0)
    fun onMessageEvent(event: VerifyForBindEvent) {
        finish()
    }
}
