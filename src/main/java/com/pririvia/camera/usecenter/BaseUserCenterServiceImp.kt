/*
 * Implements the user-center service that subclasses inherit. It updates the profile, phone
 * binding and subscription through the NetCenterService found via Axis, copies each response into
 * UserCenterStore, and then posts a User on one LiveData held in the companion and shared by every
 * instance. isVIP, user and getUserInfoFromSp read that LiveData or the store, so each method
 * writes the store before it posts. checkBeforeUsingFilm decides whether a film may be used from
 * the VIP state, the good's state, the stored user and the trial result, and it may show a login
 * or trial-ends dialog. purchaseWithResult turns a LiveData purchase result into a suspend call.
 */
package com.pririvia.camera.usecenter

import android.app.Dialog
import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.common.widget.OpenFilmBoxDialog
import com.pririvia.camera.data.api.DataService
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.good.api.GoodService
import com.pririvia.camera.good.api.bean.Good
import com.pririvia.camera.netcenter.api.NetCenterService
import com.pririvia.camera.netcenter.api.bean.ActivityDrawRsp
import com.pririvia.camera.netcenter.api.bean.UserSyncData
import com.pririvia.camera.netcenter.api.bean.UserUpdateData
import com.pririvia.camera.netcenter.api.bean.req.ActivityDrawReq
import com.pririvia.camera.netcenter.api.bean.req.PhoneBindReq
import com.pririvia.camera.netcenter.api.bean.req.PhoneUnbindReq
import com.pririvia.camera.netcenter.api.bean.resp.PurchaseResp
import com.pririvia.camera.usecenter.api.UserCenterService
import com.pririvia.camera.usecenter.api.bean.PurchaseResult
import com.pririvia.camera.usecenter.api.bean.User
import com.pririvia.camera.usecenter.api.listener.OnLoginCallback
import com.pririvia.camera.usecenter.widget.LoginDialog
import com.pririvia.camera.usecenter.widget.NewLoginDialog
import com.pririvia.camera.usecenter.widget.PrivacyDialog
import com.pririvia.camera.usecenter.widget.TrialEndsDialog
import com.google.gson.Gson
import usecenter.film.PurchaseHelper
import app.camera.usecenter.UserCenterStore
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import tv.athena.core.axis.Axis

/**
 * Abstract: concrete subclasses inherit all of this, and because userLiveData lives in the
 * companion, a post made through any instance reaches every observer.
 */
abstract class BaseUserCenterServiceImp: UserCenterService {

    /**
     * False before any User is posted and after logout posts null, because a null subscriptionVip
     * does not equal true.
     */
    override val isVIP: Boolean
        get() = userLiveData.value?.subscriptionVip == true

    /**
     * The result is true only when a response arrives; a missing service, a null response or a
     * caught exception leaves it false, so the nullable return is never null.
     */
    override suspend fun setName(name: String): Boolean? {
        var success = false
        try {
            val updateData = UserUpdateData()
            updateData.name = name
            // The service lookup and the deferred are both null-safe, so an unregistered
            // NetCenterService gives a null rsp instead of throwing.
            val rsp = Axis.getService(NetCenterService::class.java)?.userUpdateAsync(updateData)?.await()
            rsp?.let {
                UserCenterStore.setName(rsp.name)
                UserCenterStore.setAvatar(rsp.icon)

                LogUtils.i("设置用户名称成功")
                success = true
            }
            // Posted even when rsp is null, so observers get the stored user again with nothing
            // changed.
            userLiveData.postValue(UserCenterStore.getUser())
        } catch (e: Exception) {
            LogUtils.d("设置用户名称错误，$e")
        }
        return success
    }

    /**
     * Same update flow as setName with the file as icon, except the user is posted only when a
     * response arrives.
     */
    override suspend fun setAvatar(file: File): Boolean? {
        var success = false
        try {
            val updateData = UserUpdateData()
            updateData.icon = file
            val rsp = Axis.getService(NetCenterService::class.java)?.userUpdateAsync(updateData)?.await()
            rsp?.let {
                UserCenterStore.setAvatar(rsp.name)
                UserCenterStore.setAvatar(rsp.icon)
                LogUtils.i("设置用户头像成功")
                userLiveData.postValue(UserCenterStore.getUser())
                success = true
            }
        } catch (e: Exception) {
            LogUtils.d("设置用户头像错误，$e")
        }
        return success
    }

    /**
     * Exceptions from the bind call propagate to the caller; the phone is stored only after await
     * returns normally.
     */
    override suspend fun bindPhone(phone: String, code: String) {
        val phoneBindReq = PhoneBindReq(phone, code)
        Axis.getService(NetCenterService::class.java)
            ?.bindPhoneAsync(phoneBindReq)?.await()

        UserCenterStore.setPhone(phone)
        userLiveData.postValue(UserCenterStore.getUser())
    }

    /**
     * Mirrors bindPhone; when it completes, the stored phone is set to an empty string.
     */
    override suspend fun unbindPhone(phone: String, code: String) {
        val phoneUnbindReq = PhoneUnbindReq(phone, code)
        Axis.getService(NetCenterService::class.java)
            ?.unbindPhoneAsync(phoneUnbindReq)?.await()

        UserCenterStore.setPhone("")
        userLiveData.postValue(UserCenterStore.getUser())
    }

    /**
     * Returns null when NetCenterService is not registered; errors from the request propagate.
     */
    override suspend fun searchPurchase(email: String): ArrayList<PurchaseResp>? {
        return Axis.getService(NetCenterService::class.java)
            ?.searchPurchaseAsync(email)?.await()
    }

    /**
     * Always returns true. A successful sync refreshes the store from the response; a null
     * response or an exception still posts a User marked VIP with origin "google". That VIP exists
     * only in memory, because the store's subscription is not written on that path.
     */
    override suspend fun refreshUserAfterGpSubscription(userUpdateData: UserSyncData): Boolean {
        try {
            LogUtils.i("GP订阅成功，开始同步purchaseToken给服务端, userId:" + userUpdateData.user?.name + ", sku:" + userUpdateData.subscribe?.sku)
            // Logs only whether a purchase token is present, never its value.
            LogUtils.i("GP订阅成功，开始同步purchaseToken给服务端, token:" + (if (userUpdateData.subscribe?.purchaseToken == null) null else "***"))
            val rsp = Axis.getService(NetCenterService::class.java)?.userAsync(userUpdateData)?.await()

            rsp?.run {
                UserCenterStore.setId(rsp.user.id)
                UserCenterStore.setName(rsp.user.name)
                UserCenterStore.setAvatar(rsp.user.icon)
                UserCenterStore.setPhone(rsp.user.phone)
                UserCenterStore.setSubscription(rsp.userSubscription)

                // Built from the store values just written; VIP comes from userSubscription.valid
                // and is false when the subscription is absent.
                val newUserInfo = User(
                    UserCenterStore.getId(),
                    UserCenterStore.getToken(),
                    UserCenterStore.getName(),
                    UserCenterStore.getAvatar(),
                    UserCenterStore.getPhone(),
                rsp.userSubscription?.valid ?: false,
                    rsp.user.origin
                )
                LogUtils.i("GP订阅成功后同步信息成功，vip：" + rsp.userSubscription?.valid)
                userLiveData.postValue(newUserInfo)
                // Returning from inside run skips the in-memory fallback below.
                return true
            }
            LogUtils.i("GP订阅成功后同步信息失败, refreshUserAfterGpSubscription")
        } catch (e: Exception) {
            LogUtils.i("GP订阅成功后同步信息失败2，$e}")
        }

        val newUserInfo = User(
            UserCenterStore.getId(),
            UserCenterStore.getToken(),
            UserCenterStore.getName(),
            UserCenterStore.getAvatar(),
            UserCenterStore.getPhone(),
            true,
            "google"
        )
        userLiveData.postValue(newUserInfo)
        // 这次订阅成功了，临时设置为vip，无论有没有用户信息
        LogUtils.i("GP订阅成功后同步信息失败，但是因为购买成功，此次仍然视为vip，即内存态vip}")
        return true
    }

    /**
     * Takes the token from the registry's UserCenterService and falls back to an empty string when
     * no user is stored.
     */
    override suspend fun activityDraw(activityDrawReq: ActivityDrawReq): ActivityDrawRsp? {
        //调用抽奖接口
        val token = Axis.getService(UserCenterService::class.java)?.getUserInfoFromSp()?.token ?: ""
        return Axis.getService(NetCenterService::class.java)
            ?.activityDrawAsync(token, activityDrawReq)?.await()
    }

    /**
     * Returns true only when a response arrives. A null response returns false without posting; an
     * exception posts the stored user, so observers still get a value.
     */
    override suspend fun refreshUserInfo(): Boolean {
        return try {
            val rsp = Axis.getService(NetCenterService::class.java)?.userAsync()?.await()
            rsp?.run {
                UserCenterStore.setId(rsp.user.id)
                UserCenterStore.setName(rsp.user.name)
                UserCenterStore.setAvatar(rsp.user.icon)
                UserCenterStore.setPhone(rsp.user.phone)
                // Unlike refreshUserAfterGpSubscription, this path also stores origin as the login
                // type.
                UserCenterStore.setLoginType(rsp.user.origin)
                UserCenterStore.setSubscription(rsp.userSubscription)

                val newUserInfo = UserCenterStore.getUser()
                LogUtils.i("refreshUserInfo 刷新用户信息，vip：" + rsp.userSubscription?.valid)
                userLiveData.postValue(newUserInfo)
                true
            } ?: false
        } catch (e: Exception) {
            userLiveData.postValue(UserCenterStore.getUser())
            LogUtils.i("refreshUserInfo 刷新用户信息，false vip from sp：" + UserCenterStore.getSubscription()?.valid)
            false
        }
    }

    /**
     * Checks run in order: VIP passes. If the film's tip maps to a good, an unbought film whose
     * good is LIMITED_CLOSE or COMING_SOON is refused. A bought film with an available good but no
     * stored user is also refused. A bought film, or a true trial result, then passes; anything
     * else returns false and may show a dialog.
     */
    override suspend fun checkBeforeUsingFilm(activity: FragmentActivity, film: Film, showTrialEndsDialog: Boolean): Boolean {
        LogUtils.i("胶卷 ${film.tip}, isPurchase ${film.isPurchase}, isTry ${film.isTry}, isBuy ${film.isBuy}, isVIP() ${isVIP}")
        if (isVIP) {
            return true
        }

        Axis.getService(GoodService::class.java)?.getWXGoods()?.get(film.tip)?.let { good ->
            LogUtils.i("Good, ${Gson().toJson(good)}")

            if (!film.isBuy) {
                if (good.state == Good.State.LIMITED_CLOSE || good.state == Good.State.COMING_SOON) {
                    return false
                }
            }

            val userInfo = Axis.getService(UserCenterService::class.java)?.getUserInfoFromSp()
            LogUtils.i("Good.isPurchase ${good.available}, Film.isPurchase ${film.isPurchase}, Film.isBuy ${film.isBuy}, UserInfo $userInfo")
            // Example: no stored token (userInfo null), good.available true and film.isBuy true
            // give isCrack true, so the call returns false.
            val isCrack = (userInfo == null && good.available && film.isBuy)
            LogUtils.i("isCrack, $isCrack")
            if (isCrack) {
                LogUtils.i("进入【防破解】逻辑")
                if (showTrialEndsDialog) {
                    // The dialog is built and shown on the main thread; immediate runs it at once
                    // when the caller is already on that thread.
                    withContext(Dispatchers.Main.immediate) {
                        Axis.getService(UserCenterService::class.java)
                            ?.getTrialEndsDialog(activity, film)
                            ?.show()
                    }
                }
                return false
            }
        }

        // When DataService is not registered, result defaults to true, so the film is allowed.
        val result = Axis.getService(DataService::class.java)?.isFilmTrialEnd(film.tip) ?: true
        LogUtils.i("checkBeforeUsingFilm 拍照次数result: $result, film.isBuy ${film.isBuy}, showTrialEndsDialog $showTrialEndsDialog")
        if (film.isBuy || result) {
            return true
        }
        if (showTrialEndsDialog) {
            val user = Axis.getService(UserCenterService::class.java)?.user?.value
            // If the current user is null or fails checkValid and the film is isFreeAllTime, the
            // login dialog is shown instead of the trial-ends dialog.
            if (user?.checkValid() != true && film.isFreeAllTime) {
                LogUtils.i("设置页跳转个人信息页, 用户未登录")
                NewLoginDialog(activity).show()
            } else {
                withContext(Dispatchers.Main.immediate) {
                    Axis.getService(UserCenterService::class.java)
                        ?.getTrialEndsDialog(activity, film)
                        ?.show()
                }
            }
        }


        return false
    }

    /**
     * Performs no login itself; it returns the shared LiveData for the caller to observe.
     */
    override suspend fun GPLogin(activity: FragmentActivity): MutableLiveData<User>? {
        return userLiveData
    }

    /**
     * Resets the id to "0" and clears token, name and avatar, leaving phone and subscription in
     * the store. After the null post, isVIP is false and getUserInfoFromSp returns null.
     */
    override fun logoutQuietly(context: Context) {
        UserCenterStore.setId("0")
        UserCenterStore.setToken("")
        UserCenterStore.setName("")
        UserCenterStore.setAvatar("")

        userLiveData.postValue(null)
        LogUtils.i("退出登录")
    }

    /**
     * Clears the same fields as logoutQuietly and also resets films in the activity's common view
     * model; the !! throws if DataService is not registered.
     */
    override fun logout(activity: FragmentActivity) {
        UserCenterStore.setId("0")
        UserCenterStore.setToken("")
        UserCenterStore.setName("")
        UserCenterStore.setAvatar("")

        Axis.getService(DataService::class.java)!!
            .commonViewModel(activity)
            .resetFilm()

        userLiveData.postValue(null)
        LogUtils.i("退出登录")
    }

    /**
     * LOGOUT shows the login dialog. SUCCESS constructs an OpenFilmBoxDialog from film.cover2d[0],
     * so cover2d must not be empty. The method returns true for SUCCESS or OWNED.
     */
    override suspend fun purchase(activity: FragmentActivity, film: Film, payType: Int) : Boolean {
        val result = purchaseWithResult(activity, film.tip, payType)

        if (result.status == PurchaseResult.State.LOGOUT) {
            getLoginDialog(activity).show()
        } else if (result.status == PurchaseResult.State.SUCCESS) {
            OpenFilmBoxDialog(activity, film.name, film.unpackSVGA, film.cover2d[0])
        }

        return result.status == PurchaseResult.State.SUCCESS || result.status == PurchaseResult.State.OWNED
    }

    /**
     * Suspends until the LiveData returned by the package-level purchase function emits, then
     * resumes with that first value.
     */
    override suspend fun purchaseWithResult(activity: FragmentActivity, tip: String, payType: Int) : PurchaseResult {
        return suspendCoroutine { cont ->
            com.pririvia.camera.usecenter.purchase(activity, tip, payType).run {
                // stopped keeps a second emission from resuming the continuation again, which
                // would throw.
                var stopped = false
                val poster = Observer<PurchaseResult> {
                    removeObservers(activity)
                    if (!stopped) {
                        // 防止Coroutine重复回调多次报错
                        cont.resume(it)
                        stopped = true
                    }
                }
                // observeForever needs no lifecycle owner, so the result arrives whatever state
                // the activity is in.
                observeForever(poster)
            }
        }
    }

    companion object {

        @JvmStatic
        val userLiveData = MutableLiveData<User>()

    }



    /**
     * Both helpers delegate to PurchaseHelper with the given activity.
     */
    override fun userHadPurchase(fragmentActivity: FragmentActivity): Boolean {
        return PurchaseHelper.hasUserFilms(fragmentActivity)
    }

    override fun getUserType(fragmentActivity: FragmentActivity): String {
        return PurchaseHelper.channelTypeOf(fragmentActivity)
    }

    override fun getPrivacyDialog(
        activity: FragmentActivity,
        confirmListener: View.OnClickListener?,
        needUpdate: Boolean,
    ): Dialog {
        return PrivacyDialog(activity, confirmListener, needUpdate)
    }

    /**
     * Blocks the calling thread until the film query finishes. It returns a TrialEndsDialog only
     * when the queried film is found and not bought; if DataService, the view model or the film is
     * missing, isBuy defaults to true and the result is null.
     */
    override fun getTrialEndsDialog(activity: FragmentActivity, film: Film): Dialog? {
        var trialEndsDialog: Dialog? = null
        runBlocking {
            val isBuy = Axis.getService(DataService::class.java)
                ?.getCommonViewModel(activity)?.queryFilmByTipAsync(film.tip)?.await()?.isBuy ?: true
            if (!isBuy) {
                trialEndsDialog = TrialEndsDialog(activity, film)
            }
        }
        return trialEndsDialog
    }

    /**
     * Non-blocking variant running on Dispatchers.Default with a different default. A missing
     * query result produces a dialog here, because only isBuy == true yields null.
     */
    override fun getTrialEndsDialogAsync(activity: FragmentActivity, film: Film): Deferred<TrialEndsDialog?> {
        return CoroutineScope(Dispatchers.Default).async {
            val result = Axis.getService(DataService::class.java)
                ?.getCommonViewModel(activity)?.queryFilmByTipAsync(film.tip)?.await()

            if (result?.isBuy != true) {
                TrialEndsDialog(activity, film)
            } else {
                null
            }
        }
    }

    /**
     * A non-empty token is the test for a stored login, so after either logout this returns null.
     */
    override fun getUserInfoFromSp(): User? {
        return if (UserCenterStore.getToken().isNotEmpty()) {
            UserCenterStore.getUser()
        } else {
            null
        }
    }

    /**
     * Exposes the shared LiveData with a nullable element type, matching the null posted on
     * logout; the cast is unchecked because generic types are erased at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    override val user: MutableLiveData<User?>
        get() = userLiveData as MutableLiveData<User?>

    /**
     * Returns the same companion instance as user, typed without nullability.
     */
    fun getUserLiveDataShared(): MutableLiveData<User> = userLiveData

    override fun getLoginDialog(activity: FragmentActivity, callback: OnLoginCallback?): Dialog {
        return LoginDialog(activity, callback)
    }

}
