/*
 * A login dialog that offers either a WeChat or a Google login and only lets a login start once
 * the terms box is checked and the network is up. The note text is turned into two clickable
 * links, to the terms of use and the privacy policy. The login result comes back through an RxBus
 * event, which is passed to the callback before the dialog closes. Dismissing the dialog reports a
 * cancel unless a login was started, then schedules cleanup of listeners, the subscription and the
 * callback.
 */
package com.pririvia.camera.usecenter.widget

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.pririvia.camera.base.widget.BaseDialog
import com.pririvia.camera.usecenter.R
import com.pririvia.camera.usecenter.api.UserCenterService
import com.pririvia.camera.usecenter.api.listener.OnLoginCallback
import com.pririvia.camera.web.api.WebService
import app.camera.util.LocaleHelper
import app.camera.util.RxBus
import app.camera.util.UserSession
import app.thread2.DelayedTasks
import app.device.AppPreferences
import ui.toast.FimoToast
import app.stats.StatisticsDispatcher
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tv.athena.core.axis.Axis

// 用户登录
class LoginDialog : BaseDialog {

    /**
     * Set once a login request passes the prerequisites, so that dismiss() no longer reports a
     * cancel to the callback.
     */
    var isLogin = false

    var mDisposable: Disposable? = null

    var mCallback: OnLoginCallback? = null

    constructor(activity: FragmentActivity, callback: OnLoginCallback? = null) : super(
        activity,
        R.layout.usercenter_login_dialog
    ) {
        mCallback = callback
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        // Outside Simplified Chinese, the note is shrunk to 9sp.
        if (!LocaleHelper.isSimplifiedChinese()) {
            findViewById<TextView>(R.id.note)?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f)
        }
        // Restores the terms checkbox from preferences, which checkLoginPrerequisites sets to true
        // after a successful check.
        findViewById<CheckBox>(R.id.check).isChecked = AppPreferences.instance.isCheckTerms

        // Always passes false here, so only the WeChat button group is shown and the Google group
        // stays hidden.
        updateLoginButtons(false)

        // 监听按钮
        findViewById<View>(R.id.back).setOnClickListener(this::onBackClicked)
        findViewById<View>(R.id.wechat_bgn_bg)?.setOnClickListener { onWeChatClicked(activity, it) }
        findViewById<View>(R.id.google_bgn_bg)?.setOnClickListener { onGoogleClicked(activity, it) }
        findViewById<View>(R.id.check_mask).setOnClickListener(this::onPrivacyCheckClicked)

        // The note marks the terms link with {} and the policy link with []. Brace positions come
        // from the raw text and bracket positions from the text with braces removed, and each end
        // has one subtracted for its removed opening marker. Example: "Agree {Terms} and
        // [Privacy]" has braces at 6 and 12, giving span 6–11 over "Terms", and brackets at 16 and
        // 24 in the brace-free text, giving span 16–23 over "Privacy".
        val strVar = findViewById<TextView>(R.id.note).text.toString()
        val text1Start = strVar.indexOf("{")
        val text1End = strVar.indexOf("}")
        val varText = strVar.replace("{", "").replace("}", "")
        val text2Start = varText.indexOf("[")
        val text2End = varText.indexOf("]")
        val text2 = varText.replace("[", "").replace("]", "")
        val spannableString = SpannableString(text2)

        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                Axis.getService(WebService::class.java)?.toTermsOfUse(context)
            }

            // Both links are drawn white with alpha 115 of 255.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#ffffff")
                ds.alpha = 115
            }
        }, text1Start, text1End - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                Axis.getService(WebService::class.java)?.toPrivacyPolicy(context)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#ffffff")
                ds.alpha = 115
            }
        }, text2Start, text2End - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        findViewById<TextView>(R.id.note).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.note).text = spannableString

        // The result arrives on the "usercenter_login" key and is handled on the main thread. The
        // subscription stays active until releaseResources disposes it.
        mDisposable = RxBus.getInstance().getObservable("usercenter_login")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onLoginResult)
    }

    private fun onBackClicked(view: View) {
        dismiss()
    }

    /**
     * Logs the tap before the checks run, so every tap is counted even when the login is refused.
     */
    private fun onWeChatClicked(activity: FragmentActivity, view: View) {
        val eventData = HashMap<String, String>()
        eventData["key1"] = "WeiXin"
        StatisticsDispatcher.getInstance()
            .logEventWithParams("30001", "1001", eventData)
        if (!checkLoginPrerequisites()) {
            return
        }
        isLogin = true
        // The login is started in a new main-thread scope that is not tied to this dialog, so it
        // keeps running after the dialog closes.
        CoroutineScope(Dispatchers.Main).launch {
            Axis.getService(UserCenterService::class.java)?.WXLogin(activity)
        }
    }

    private fun onGoogleClicked(activity: FragmentActivity, view: View) {
        val eventData = HashMap<String, String>()
        eventData["key1"] = "Google"
        StatisticsDispatcher.getInstance()
            .logEventWithParams("30001", "1001", eventData)
        if (!checkLoginPrerequisites()) {
            return
        }
        isLogin = true
        CoroutineScope(Dispatchers.Main).launch {
            Axis.getService(UserCenterService::class.java)?.GPLogin(activity)
        }
    }

    private fun onPrivacyCheckClicked(view: View) {
        findViewById<CheckBox>(R.id.check).apply {
            isChecked = !isChecked
        }
    }

    /**
     * The event payload is cast to Boolean, so anything published on this key must be a Boolean.
     */
    private fun onLoginResult(any: Any?) {
        mCallback?.loginState(any as Boolean)
        dismiss()
    }

    /**
     * Runs after dismissal. It clears the note and the button listeners, disposes the result
     * subscription, releases the WeChat bind-phone listener and drops the callback.
     */
    private fun releaseResources() {
        findViewById<TextView>(R.id.note).text = ""
        findViewById<View>(R.id.wechat_bgn_bg)?.setOnClickListener(null)
        findViewById<View>(R.id.google_bgn_bg)?.setOnClickListener(null)
        mDisposable?.takeIf { !it.isDisposed }?.dispose()
        Axis.getService(UserCenterService::class.java)?.releaseWXLoginBindPhoneListener()
        mCallback = null
    }

    private fun updateLoginButtons(isGoogle: Boolean) {
        if (isGoogle) {
            findViewById<View>(R.id.wechat_bgn_bg)?.visibility = View.GONE
            findViewById<ImageView>(R.id.wechat_icon)?.visibility = View.GONE
            findViewById<TextView>(R.id.wechat_login_tips)?.visibility = View.GONE
            findViewById<View>(R.id.google_bgn_bg)?.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.google_icon)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.google_login_tips)?.visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.wechat_bgn_bg)?.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.wechat_icon)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.wechat_login_tips)?.visibility = View.VISIBLE
            findViewById<View>(R.id.google_bgn_bg)?.visibility = View.GONE
            findViewById<ImageView>(R.id.google_icon)?.visibility = View.GONE
            findViewById<TextView>(R.id.google_login_tips)?.visibility = View.GONE
        }
    }

    /**
     * Checks the network before the terms box, so with both failing only the network toast
     * appears.
     */
    private fun checkLoginPrerequisites(): Boolean {
        if (!UserSession.isNetworkAvailable()) {
            FimoToast.show(R.string.common_check_network)
            return false
        }
        if (!findViewById<CheckBox>(R.id.check).isChecked) {
            FimoToast.show(R.string.usercenter_click_login_privacy)
            return false
        }
        AppPreferences.instance.isCheckTerms = true
        return true
    }

    /**
     * Posts the cleanup to the main thread rather than running it immediately.
     */
    fun clear() {
        DelayedTasks.postToMain(this::releaseResources)
    }

    /**
     * A dismiss after a login has started, including the one triggered by onLoginResult, skips
     * cancel(). The cleanup is scheduled only after super.dismiss().
     */
    override fun dismiss() {
        if (!isLogin) {
            mCallback?.cancel()
        }
        super.dismiss()
        clear()
    }
}
