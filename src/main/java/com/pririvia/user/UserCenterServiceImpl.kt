/*
 * Provides the user-center service registered under UserCenterService: WeChat login, purchase
 * restore, the pay panel and a bind-phone follow-up. Results reach callers through the LiveData
 * from getUserLiveDataShared: restore and login both post a User, or null, there. Login also posts
 * a "usercenter_login" boolean on RxBus. WXLogin suspends until the WeChat result arrives, then
 * checkBindPhoneState runs the login request and posts the user. When the account has no phone, it
 * opens the bind page after a one-second pause.
 */
package com.pririvia.user

import android.app.Activity
import android.app.Dialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.camera.util.BuglyHelper
import app.camera.util.RxBus
import app.prefs.SharedPrefsStore
import ui.toast.FimoToast as AppToast
import app.camera.usecenter.UserCenterStore
import h.h.wechat.WechatManager
import com.blankj.utilcode.util.LogUtils
import com.zenmeto.wechat.bean.WechatLoginResult
import com.zenmeto.wechat.bean.WechatLoginResultType
import com.pririvia.camera.common.app.UserSex
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.netcenter.api.bean.NetCenterException
import com.pririvia.camera.netcenter.api.bean.UserCommonRsp
import com.pririvia.camera.netcenter.api.bean.UserLoginData
import com.pririvia.camera.person.api.PersonService
import com.pririvia.camera.usecenter.BaseUserCenterServiceImp
import com.pririvia.camera.usecenter.R
import com.pririvia.camera.usecenter.api.SubscriptionManager
import com.pririvia.camera.usecenter.api.UserCenterService
import com.pririvia.camera.usecenter.api.bean.User
import com.pririvia.camera.usecenter.api.listener.OnPayCallback
import com.pririvia.camera.usecenter.handleLoginResult
import com.pririvia.camera.usecenter.purchaseRestore
import com.pririvia.camera.usecenter.requestUserLogin
import com.pririvia.user.widget.PayPanelDialog
import io.reactivex.rxjava3.disposables.Disposable
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis

@ServiceRegister(serviceInterface = UserCenterService::class)
class UserCenterServiceImpl : BaseUserCenterServiceImp() {

    /**
     * Rx subscription for bind-phone events, released through releaseWXLoginBindPhoneListener,
     * which disposes it and sets it back to null.
     */
    private var bindPhoneDisposable: Disposable?=null

    /**
     * The value argument is not used; the result is the restore response, or null when nothing was
     * restored.
     */
    override suspend fun subscriptionRestore(activity: FragmentActivity, value: String): UserCommonRsp? {
        LogUtils.i("subscriptionRestore 执行恢复购买")
        return purchaseRestoreWithRsp(activity)
    }

    /**
     * Reports only whether a restore response came back, not whether the subscription is valid.
     */
    override suspend fun purchaseRestore(activity: FragmentActivity): Boolean {
        LogUtils.i("purchaseRestore 执行恢复购买")
        return purchaseRestoreWithRsp(activity)!=null
    }

    /**
     * 会员恢复购买
     */
    private suspend fun purchaseRestoreWithRsp(activity: FragmentActivity): UserCommonRsp? {
        // top-level extension function; this class has a member of the same name without a receiver
        val rsp = activity.purchaseRestore(null)
        // A null response leaves the shared user LiveData untouched.
        if (rsp != null) {
            // The user is rebuilt from the response with the stored login type; a missing
            // subscription counts as not valid.
            val user = User(rsp.user.id, rsp.user.token, rsp.user.name, rsp.user.icon, rsp.user.phone,
                            rsp.userSubscription?.valid ?: false, UserCenterStore.getLoginType())
            getUserLiveDataShared().postValue(user)
        }
        return rsp
    }

    /**
     * Returns the shared LiveData immediately after the flow ends, but its value is set with
     * postValue, so observers see the result on a later main-thread pass.
     */
    override suspend fun WXLogin(activity: FragmentActivity): MutableLiveData<User> {
        suspendCoroutine<UserLoginData?> { continuation ->
            val isResumed = Ref.BooleanRef()
            try {
                val loginData = MutableLiveData<WechatLoginResult?>()
                // The observer is tied to the activity's lifecycle, so it only receives the WeChat
                // result while the activity is at least started.
                loginData.observe(activity, object : Observer<WechatLoginResult?> {
                    override fun onChanged(wechatLoginResult: WechatLoginResult?) {
                        if (wechatLoginResult!!.errCode == WechatLoginResultType.SUCCESS) {
                            val userData = UserLoginData(UserLoginData.Orgin.WX,
                                                         wechatLoginResult.openId,
                                                         wechatLoginResult.unionId)
                            userData.name = wechatLoginResult.name
                            // WeChat sex codes map as 1 to MALE and 2 to FEMALE; any other value,
                            // such as 0, becomes UNKNOW.
                            userData.sex = when (wechatLoginResult.sex) {
                                1 -> UserSex.MALE
                                2 -> UserSex.FEMALE
                                else -> UserSex.UNKNOW
                            }
                            userData.icon = wechatLoginResult.avatar
                            userData.email = ""
                            if (!isResumed.element) {
                                continuation.resume(userData)
                                isResumed.element = true
                            }
                        } else {
                            if (!isResumed.element) {
                                // Any non-success error code, such as a cancel, resumes with null,
                                // which later publishes a logged-out state.
                                continuation.resume(null)
                                isResumed.element = true
                            }
                        }
                    }
                })
                // A true return from login is treated as WeChat not being available: a toast is
                // shown and the flow resumes with null.
                if (WechatManager.getInstance().login(loginData, "login")) {
                    AppToast.show(activity, R.string.usercenter_no_wechat)
                    continuation.resume(null)
                }
            } catch (e: Exception) {
                // Failures while starting the login are reported and end the flow with a null
                // result.
                BuglyHelper.reportException(e)
                if (!isResumed.element) {
                    isResumed.element = true
                    continuation.resume(null)
                }
            }
        }.let { login ->
            LogUtils.iTag(logTag, "微信登录是否成功:" + (login != null))
            // Runs after the suspension resumes, so the login request and the bind-page step
            // happen within this suspend call.
            checkBindPhoneState(activity, login)
        }
        return getUserLiveDataShared()
    }

    /**
     * 检查用户绑定手机号状态
     */
    private suspend fun checkBindPhoneState(activity: FragmentActivity, data: UserLoginData?) {
        // A failed or cancelled WeChat login publishes a null user and a false login event, and no
        // request is made.
        if (data == null) {
            LogUtils.iTag(logTag, "checkBindPhoneState User data is null")
            getUserLiveDataShared().postValue(null)
            RxBus.getInstance().post("usercenter_login", false)
            return
        }
        // The baseline and the parsed register time below are used only for logging and do not
        // change the outcome.
        val userRegisterTimeBaseLine = SharedPrefsStore.getLong("user_register_time_base_line", 1700755200000L)
        // A null login response is swapped for an empty UserCommonRsp; a request error is
        // published as a null user and a false login event.
        val loginRsp = try {
            requestUserLogin(data) ?: UserCommonRsp()
        } catch (e: NetCenterException) {
            LogUtils.iTag(logTag, "checkBindPhoneState requestLogin NetCenterException ${e.code}, msg: ${e.message}")
            getUserLiveDataShared().postValue(null)
            RxBus.getInstance().post("usercenter_login", false)
            return
        } catch (e: Exception) {
            LogUtils.iTag(logTag, "checkBindPhoneState requestLogin exception $e")
            getUserLiveDataShared().postValue(null)
            RxBus.getInstance().post("usercenter_login", false)
            return
        }
        val gmtFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
        try {
            // A ParseException here is only logged, so an unreadable register time never stops the
            // login.
            val registerTime = gmtFormat.parse(loginRsp.user.time)
            LogUtils.iTag(logTag, "checkBindPhoneState registerTime ${gmtFormat.format(registerTime?.time ?: 4102416000000L)}, registerBaseTime ${gmtFormat.format(userRegisterTimeBaseLine)}")
        } catch (e: ParseException) {
            e.printStackTrace()
            LogUtils.eTag(logTag, "checkBindPhoneState registerTime exception ${e.message}")
        }

        // Both branches publish the same user and a true login event; they differ only in whether
        // the bind page follows.
        if (loginRsp.user.phone.isNotEmpty()) {
            LogUtils.iTag(logTag, "checkBindPhoneState has already bind phone, login directly")
            getUserLiveDataShared().postValue(handleLoginResult(activity, data, loginRsp, null))
            RxBus.getInstance().post("usercenter_login", true)
        } else {
            getUserLiveDataShared().postValue(handleLoginResult(activity, data, loginRsp, null))
            RxBus.getInstance().post("usercenter_login", true)

            // The bind page opens one second after the login is published; being a suspend delay,
            // cancelling the caller's coroutine skips it.
            delay(1000)
            openBindPage(activity, loginRsp.user.id)
        }
    }

    /**
     * 释放绑定手机Rx监听
     */
    private fun releaseBindPhoneListener() {
        LogUtils.iTag(logTag, "releaseBindPhoneListener $bindPhoneDisposable")
        // Safe to call repeatedly: once the field is null, later calls only log.
        bindPhoneDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
            bindPhoneDisposable = null
        }
    }

    /**
     * 打开绑定手机页面
     */
    private fun openBindPage(activity: Activity, userId: String) {
        try {
            // If PersonService is not registered with Axis, getService gives null and no page
            // opens; exceptions are logged, not thrown.
            Axis.getService(PersonService::class.java)?.toBindPage(activity, userId)
        } catch (e: Exception) {
            LogUtils.eTag(logTag, "toBindPage exception ${e.message}")
        }
    }

    /**
     * A new dialog is created on each call; showing it is left to the caller.
     */
    override fun getPayPanelDialog(activity: FragmentActivity, film: Film, callback: OnPayCallback): Dialog =
        PayPanelDialog(activity, film, callback)

    override fun releaseWXLoginBindPhoneListener() {
        releaseBindPhoneListener()
    }

    /**
     * Exposes SubManager as this service's subscription manager.
     */
    override val subscriptionManager: SubscriptionManager = SubManager

    companion object {
        const val logTag = "UserCenterServiceImpl"
    }
}
