/*
 * Drives the SMS verification screen used to bind, unbind or change a phone number. onCreate reads
 * the phone, verify type, SMS type and uuid from the intent, then initViews wires the code input,
 * starts the resend countdown and requests (or skips) the first SMS. When the code view reports a
 * full code, verifyForBind or verifyForUnbind calls UserCenterService off the main thread and, on
 * success, postVerifyResult posts a Sly event and finishes. The countdown deadline is kept in the
 * companion's savedState when the activity is destroyed, so a later instance for the same phone
 * and SMS type resumes the timer instead of sending again.
 */
package com.pririvia.camera.person.view.bindPhone

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.camera.util.StatusBarUtils
import drag.util.LogHelper
import app.person.film.PhoneMasker
import app.person.film.SmsCountdown
import ui.toast.FimoToast as AppToast
import app.camera.util.ScreenUtils as ScreenMetrics
import com.blankj.utilcode.util.KeyboardUtils
import com.pririvia.camera.common.widget.LoadingDialog
import com.pririvia.camera.netcenter.api.NetCenterService
import com.pririvia.camera.netcenter.api.bean.NetCenterException
import com.pririvia.camera.netcenter.api.bean.req.SmsCodeData
import com.pririvia.camera.netcenter.api.bean.req.SmsCodeType
import com.pririvia.camera.person.R
import com.pririvia.camera.person.VerifyForBindEvent
import com.pririvia.camera.person.VerifyForChangeEvent
import com.pririvia.camera.person.VerifyForUnbindEvent
import com.pririvia.camera.person.api.event.BindPhoneResultEvent
import com.pririvia.camera.person.constants.VerifyPhoneType
import com.pririvia.camera.person.widget.VerifyCodeView
import com.pririvia.camera.usecenter.api.UserCenterService
import com.pririvia.camera.usecenter.api.bean.User
import com.pririvia.camera.usecenter.app.FimoBaseUserActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly

class VerifyPhoneActivity : FimoBaseUserActivity() {
    override fun getLayoutId(): Int = R.layout.person_activity_verify_phone
    /**
     * Set once from the intent in readIntentExtras; a missing extra becomes an empty string, not
     * null.
     */
    private var phone: String? = null
    private var verifyType: VerifyPhoneType? = null
    private var smsType: SmsCodeType? = null
    private var loadingDialog2: LoadingDialog? = null
    private val countdownTimer = SmsCountdown()
    /**
     * An empty uuid means no BindPhoneResultEvent is posted after a successful bind.
     */
    private var uuid : String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the flag already holds while the base class's onCreate
        // runs.
        slyEnabled = true
        super.onCreate(savedInstanceState)
        // Extras must be read before initViews, because initViews formats the phone and picks the
        // first send mode from verifyType.
        readIntentExtras(intent)
        initViews()
        LogHelper.logInfo("进入VerifyPhoneActivity界面")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the input listener so a late code entry cannot start a bind or unbind on a
        // destroyed activity.
        findViewById<VerifyCodeView>(R.id.verify_code)?.setOnInputListener(null)
        loadingDialog2?.dismiss()
        loadingDialog2 = null
        // Read the deadline before release so it is still available; -1000 marks that no countdown
        // is running.
        val finishTime = countdownTimer.getDeadline()
        countdownTimer.release()
        // 记录倒计时信息
        if (finishTime != -1000L) {
            // Stored in the companion, so it outlives this instance and is what sendSmsCode
            // compares against next time; with a null phone nothing is stored and the rest of
            // onDestroy is skipped.
            savedState = SmsCountdown.DelayInfo(
                phone ?: return,
                smsType ?: SmsCodeType.BIND,
                finishTime,
            )
        }
        LogHelper.logInfo("退出VerifyPhoneActivity界面")
    }

    override fun onPause() {
        super.onPause()
        // 暂停时收起软键盘
        findViewById<VerifyCodeView>(R.id.verify_code)?.post {
            findViewById<VerifyCodeView>(R.id.verify_code)?.etCode?.let {
                KeyboardUtils.hideSoftInput(it)
            }
        }
    }

    override fun onUserChanged(user: User?) {
        super.onUserChanged(user)
        // A null user means the session is gone, so the screen closes rather than verifying for
        // nobody.
        if (user == null) {
            finish()
        }
    }
    override fun onLayoutReady() {
        // @do nothing
    }

    private fun readIntentExtras(intent: Intent) {
        phone = intent.getStringExtra(EXTRA_PHONE) ?: ""
        // Unknown or absent type values fall through to BIND.
        verifyType = when (intent.getIntExtra(EXTRA_VERIFY_TYPE, 1)) {
            VerifyPhoneType.BIND.type -> VerifyPhoneType.BIND
            VerifyPhoneType.UNBIND.type -> VerifyPhoneType.UNBIND
            VerifyPhoneType.CHANGE.type -> VerifyPhoneType.CHANGE
            else -> VerifyPhoneType.BIND
        }
        // Only BIND and UNBIND SMS types exist here; any other string is treated as BIND.
        smsType = when (intent.getStringExtra(EXTRA_SMS_TYPE) ?: SmsCodeType.BIND.value) {
            SmsCodeType.BIND.value -> SmsCodeType.BIND
            SmsCodeType.UNBIND.value -> SmsCodeType.UNBIND
            else -> SmsCodeType.BIND
        }
        uuid = intent.getStringExtra(EXTRA_UUID) ?: ""
    }

    private fun initViews() {
        // StatusBar placeholder size
        val statusBarView: ImageView? = findViewById(R.id.status_bar_replace)
        statusBarView?.let {
            // With no existing params a new full-width, status-bar-high params object is made;
            // otherwise the existing one is resized and assigned back so the view is laid out
            // again.
            it.layoutParams = if (statusBarView.layoutParams == null) {
                ViewGroup.LayoutParams(ScreenMetrics.getScreenWidth(), StatusBarUtils.getStatusBarHeight())
            } else {
                statusBarView.layoutParams.width = ScreenMetrics.getScreenWidth()
                statusBarView.layoutParams.height = StatusBarUtils.getStatusBarHeight()
                statusBarView.layoutParams
            }
        }
        // return back
        val btnBack: ImageView? = findViewById(R.id.back)
        btnBack?.setOnClickListener {
            finish()
        }
        // hint phone number
        val phoneTxt: TextView? = findViewById(R.id.phone)
        phoneTxt?.let {
            // BIND shows the number in full, while UNBIND and CHANGE show it masked through
            // PhoneMasker.
            it.text = if (verifyType == VerifyPhoneType.BIND) {
                String.format(getString(R.string.person_phone), phone)
            } else {
                String.format(getString(R.string.person_phone), PhoneMasker.maskPhone(phone ?: ""))
            }
        }
        // verify code input
        val verifyCodeView: VerifyCodeView? = findViewById(R.id.verify_code)
        // Deferred with post so the keyboard is requested once the view is attached and laid out.
        verifyCodeView?.post {
            findViewById<VerifyCodeView>(R.id.verify_code)?.etCode?.let {
                KeyboardUtils.showSoftInput(it)
            }
        }
        verifyCodeView?.setOnInputListener(object : VerifyCodeView.InputListener {
            // Fires when the code view has a full code; UNBIND and CHANGE share the unbind
            // request, because both first verify the current number.
            override fun onSuccess(code: String?) {
                // 验证完成
                when (verifyType) {
                    VerifyPhoneType.BIND -> {
                        verifyForBind(code)
                    }
                    VerifyPhoneType.UNBIND,
                    VerifyPhoneType.CHANGE -> {
                        verifyForUnbind(code)
                    }
                    else -> {
                        // @do nothing
                    }
                }
            }

            override fun onIncomplete() {
                // @do nothing
            }
        })

        // 修改状态
        countdownTimer.setListener(object : SmsCountdown.CountdownListener {
            override fun onStart() {
                // The resend label stays unclickable for the whole countdown and only becomes
                // clickable again in onFinish.
                setResendEnabled(false)
            }

            override fun onTick(second: Int) {
                findViewById<TextView>(R.id.second)?.let {
                    it.text = String.format(getString(R.string.person_second, second))
                }
                setResendEnabled(false)
            }

            override fun onFinish() {
                setResendEnabled(true)
                findViewById<TextView>(R.id.second)?.let {
                    it.text = getString(R.string.person_resend)
                }
            }
        })

        // 重新发送
        findViewById<TextView?>(R.id.second)?.setOnClickListener {
            // A manual resend still goes through the cached-deadline check, so no SMS is sent
            // while a saved countdown has 2 to 180 seconds left.
            sendSmsCode(phone.toString(), true)
        }

        // BIND starts the countdown without sending an SMS, whereas UNBIND and CHANGE request one
        // right away.
        if (verifyType == VerifyPhoneType.BIND) {
            sendSmsCode(phone.toString(), false)
        } else {
            sendSmsCode(phone.toString(), true)
        }
    }

    /**
     * CHANGE also opens BindPhoneActivity before finishing, so the user goes on to bind the new
     * number.
     */
    private fun postVerifyResult() {
        LogHelper.logInfo("【Verify】Verify over type: ${verifyType?.type}")
        when (verifyType) {
            VerifyPhoneType.BIND -> {
                Sly.postMessage(VerifyForBindEvent())
            }
            VerifyPhoneType.UNBIND -> {
                Sly.postMessage(VerifyForUnbindEvent())
            }
            VerifyPhoneType.CHANGE -> {
                Sly.postMessage(VerifyForChangeEvent())
                BindPhoneActivity.start(this)
            }
            else -> {
                // @do nothing
            }
        }
        finish()
    }

    private fun sendSmsCode(targetPhone: String, needSendSms: Boolean) {
        // Disables resend and shows the sending text at once, before the coroutine decides whether
        // a request goes out.
        setResendEnabled(false)
        findViewById<TextView?>(R.id.second)?.setText(getString(R.string.person_sending))
        lifecycleScope.launch {
            // 获取短信发送时间，-1000 表示没有可沿用的倒计时
            var delayTime: Int = -1000

            // A saved deadline is reused only when both the phone and the SMS type match this
            // request.
            if (savedState?.phone == targetPhone && savedState?.type == smsType) {
                val currentTime = System.currentTimeMillis()
                // Seconds left, with integer division: a deadline 60,500 ms ahead gives 60.
                val diff = (savedState!!.timestamp - currentTime).div(1000)
                // Only 2 to 180 seconds left counts as resumable; anything shorter or already past
                // leaves delayTime at -1000.
                if (2L <= diff && diff <= COUNTDOWN_SECONDS) {
                    delayTime = diff.toInt()
                }
            }
            LogHelper.logInfo("【Verify】delayTime: $delayTime, 重新获取：${delayTime == -1000}, isNeedSendSms: $needSendSms")

            // Without a send request no network call is made: a resumable deadline keeps its
            // seconds, otherwise the full 180 is used.
            if (!needSendSms) {
                if (delayTime == -1000) {
                    delayTime = COUNTDOWN_SECONDS
                    LogHelper.logInfo("【Verify】不发送1: $delayTime")
                } else {
                    LogHelper.logInfo("【Verify】不发送2: $delayTime")
                }
            } else if (delayTime == -1000) {
                val smsCodeTypeTmp = smsType ?: SmsCodeType.BIND
                // The server's reply is used as the countdown length; a missing service or a null
                // result falls back to 180 seconds.
                delayTime = try {
                    withContext(Dispatchers.IO) {
                        Axis.getService(NetCenterService::class.java)?.smsCodeAsync(
                            SmsCodeData(
                                targetPhone,
                                smsCodeTypeTmp
                            )
                        )?.await() ?: COUNTDOWN_SECONDS
                    }.also {
                        LogHelper.logInfo("【Verify】发送短信成功，手机：$targetPhone，等待时间：$it, 类型：$smsCodeTypeTmp")
                    }
                } catch (e: Exception) {
                    // Cancellation is rethrown so that leaving the screen cancels the coroutine
                    // instead of being shown as a send failure.
                    if (e is CancellationException) throw e
                    if (e is NetCenterException) {
                        // Only code 406 maps the server message to a prompt, re-enables resend and
                        // returns without any countdown; "unbind" and "bind" also refresh the user
                        // info first.
                        if (e.code == 406) {
                            var promptId = when (e.message) {
                                "max count" -> R.string.person_get_sms_capped
                                "send error" -> R.string.person_get_sms_error
                                "repeat" -> R.string.person_get_sms_too_frequently
                                "unbind" -> {
                                    Axis.getService(UserCenterService::class.java)
                                        ?.refreshUserInfo()
                                    R.string.person_unbind_error
                                }
                                "bind" -> {
                                    Axis.getService(UserCenterService::class.java)
                                        ?.refreshUserInfo()
                                    R.string.person_bind_has_bound
                                }
                                "phone format error" -> R.string.person_get_sms_error
                                "phone exist" -> R.string.person_bind_number_bound
                                else -> R.string.person_get_sms_error
                            }
                            AppToast.show(promptId)
                            setResendEnabled(true)
                            findViewById<TextView?>(R.id.second)?.setText(getString(R.string.person_resend))
                            LogHelper.logInfo("【Verify】发送短信失败1，手机：$targetPhone，${e.message}")
                            return@launch
                        } else {
                            LogHelper.logInfo("【Verify】发送短信失败2，手机：$targetPhone，${e.message}")
                        }
                    } else {
                        LogHelper.logInfo("【Verify】发送短信失败3，手机：$targetPhone,${e.message}")
                    }
                    // Any other failure still runs a full 180-second countdown, so resend is
                    // blocked just as after a successful send.
                    COUNTDOWN_SECONDS
                }
            } else {
                LogHelper.logInfo("【Verify】未过时间，不发送：$delayTime")
            }
            LogHelper.logInfo("【Verify】开始倒计时: $delayTime")
            // Reached on every path except the 406 return; the countdown listener then drives the
            // label and the resend state.
            countdownTimer.setSeconds(delayTime)
            countdownTimer.start()
        }
    }

    private fun setResendEnabled(enable: Boolean) {
        findViewById<TextView?>(R.id.second)?.isClickable = enable
        // Gold marks the label as clickable, white as disabled.
        findViewById<TextView?>(R.id.second)?.setTextColor(if (enable) Color.parseColor(COLOR_GOLD) else Color.parseColor(COLOR_WHITE))
    }

    private fun verifyForBind(code: String?) {
        // Loading is shown first and hidden again on every early return below, which also clears
        // the entered code.
        showLoading()
        if (code.isNullOrEmpty()) {
            hideLoading()
            findViewById<VerifyCodeView>(R.id.verify_code)?.cleanAll()
            return
        }
        val phoneTmp = phone
        if (phoneTmp.isNullOrEmpty()) {
            hideLoading()
            findViewById<VerifyCodeView>(R.id.verify_code)?.cleanAll()
            return
        }
        // The catch hides loading, clears the code and returns; the lines after it run only when
        // bindPhone did not throw.
        lifecycleScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    Axis.getService(UserCenterService::class.java)?.bindPhone(phoneTmp, code)
                }
            } catch (e: Exception) {
                hideLoading()
                findViewById<VerifyCodeView>(R.id.verify_code)?.cleanAll()
                AppToast.show(
                    if (e is NetCenterException && e.code == 406) {
                        when (e.message) {
                            "user have phone" -> {
                                Axis.getService(UserCenterService::class.java)?.refreshUserInfo()
                                R.string.person_bind_has_bound
                            }
                            "code error" -> R.string.person_bind_sms_error
                            "phone exist" -> R.string.person_bind_number_bound
                            else -> R.string.person_bind_failed
                        }
                    } else {
                        R.string.person_bind_failure
                    }
                )
                return@launch
            }
            hideLoading()
            AppToast.show(R.string.person_bind_success)
            // The result event carries the uuid handed to start, so only a caller that supplied
            // one gets it.
            if(uuid.isNotEmpty()) {
                Sly.Companion.postMessage(BindPhoneResultEvent(uuid, true))
            }
            postVerifyResult()
        }
    }

    private fun verifyForUnbind(code: String?) {
        showLoading()
        if (code.isNullOrEmpty()) {
            hideLoading()
            findViewById<VerifyCodeView>(R.id.verify_code)?.cleanAll()
            return
        }
        val phoneTmp = phone
        if (phoneTmp.isNullOrEmpty()) {
            hideLoading()
            findViewById<VerifyCodeView>(R.id.verify_code)?.cleanAll()
            return
        }
        // The full number is logged behind a fixed prefix.
        LogHelper.logInfo("【Verify】unbind:***--$phoneTmp")
        lifecycleScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    Axis.getService(UserCenterService::class.java)?.unbindPhone(phoneTmp, code)
                }
            } catch (e: Exception) {
                hideLoading()
                findViewById<VerifyCodeView>(R.id.verify_code)?.cleanAll()
                AppToast.show(
                    if (e is NetCenterException && e.code == 406) {
                        // "user no phone" refreshes the user info before the toast; all other 406
                        // messages and all non-406 errors share the unbind-failed text.
                        when (e.message) {
                            "user no phone" -> {
                                Axis.getService(UserCenterService::class.java)?.refreshUserInfo()
                                R.string.person_unbind_error
                            }
                            "code error" -> R.string.person_bind_sms_error
                            else -> R.string.person_unbind_failed
                        }
                    } else {
                        R.string.person_unbind_failed
                    }
                )
                return@launch
            }
            hideLoading()
            AppToast.show(R.string.person_unbind_success)
            postVerifyResult()
        }
    }

    private fun showLoading() {
        // One dialog is made lazily and reused; hideLoading only hides it, and it is dismissed and
        // dropped in onDestroy.
        if (loadingDialog2 == null) {
            loadingDialog2 = LoadingDialog(this, "svga/loading_normal.svga")
        }
        loadingDialog2?.show()
    }

    private fun hideLoading() {
        loadingDialog2?.hide()
    }

    companion object {
        const val EXTRA_PHONE = "PHONE"
        const val EXTRA_VERIFY_TYPE = "VERIFY_TYPE"
        const val EXTRA_SMS_TYPE = "SMS_TYPE"

        const val EXTRA_UUID = "UUID"

        /**
         * Upper bound for a resumed countdown and the default length whenever the server gives
         * none.
         */
        const val COUNTDOWN_SECONDS = 180
        const val COLOR_GOLD = "#FFAF8746"
        const val COLOR_WHITE = "#FFFFFF"

        /**
         * Process-wide, so it survives across activity instances; onDestroy writes it and
         * sendSmsCode reads it.
         */
        var savedState: SmsCountdown.DelayInfo? = null

        /**
         * Replaces any deadline stored earlier, whatever its phone or type.
         */
        fun cacheDelay(info: SmsCountdown.DelayInfo) {
            savedState = info
        }

        fun getCachedDelay(): SmsCountdown.DelayInfo? = savedState

        /**
         * The uuid defaults to empty, which turns off the bind result event.
         */
        fun start(activity: FragmentActivity, phone: String, verifyType: VerifyPhoneType, uuid : String = "") {
            val intent = Intent(activity, VerifyPhoneActivity::class.java)
            intent.putExtra(EXTRA_PHONE, phone)
            intent.putExtra(EXTRA_VERIFY_TYPE, verifyType.type)
            intent.putExtra(EXTRA_UUID, uuid)
            // CHANGE requests an UNBIND-type SMS, since its first step verifies the number
            // currently bound.
            val smsCodeType = when (verifyType) {
                VerifyPhoneType.BIND -> SmsCodeType.BIND
                VerifyPhoneType.UNBIND -> SmsCodeType.UNBIND
                VerifyPhoneType.CHANGE -> SmsCodeType.UNBIND
            }
            intent.putExtra(EXTRA_SMS_TYPE, smsCodeType.value)
            activity.startActivity(intent)
        }
    }

}
