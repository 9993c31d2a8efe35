/*
 * Declares the user-center contract that callers reach through Axis: login, user state, phone
 * binding, purchases and restores, VIP checks, profile edits and the dialogs that go with them.
 * Most operations are suspend functions whose nullable results leave room for a missing answer,
 * while dialog builders and state checks are plain calls. Subscription work is handed off to the
 * exposed SubscriptionManager.
 */
package com.pririvia.camera.usecenter.api

import android.app.Dialog
import android.content.Context
import android.view.View
import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.netcenter.api.bean.ActivityDrawRsp
import com.pririvia.camera.netcenter.api.bean.UserCommonRsp
import com.pririvia.camera.netcenter.api.bean.UserSyncData
import com.pririvia.camera.netcenter.api.bean.req.ActivityDrawReq
import com.pririvia.camera.netcenter.api.bean.resp.PurchaseResp
import com.pririvia.camera.usecenter.api.bean.PurchaseResult
import com.pririvia.camera.usecenter.api.bean.User
import com.pririvia.camera.usecenter.api.listener.OnLoginCallback
import com.pririvia.camera.usecenter.api.listener.OnPayCallback
import java.io.File
import kotlinx.coroutines.Deferred

/**
* 负责处理用户相关逻辑
*/
@Keep
interface UserCenterService {
    /**
     * Login results arrive as a MutableLiveData that the caller observes, rather than as a direct
     * User value.
     */
    suspend fun WXLogin(activity: FragmentActivity):MutableLiveData<User>?

    suspend fun GPLogin(activity: FragmentActivity):MutableLiveData<User>?

    fun getLoginDialog(activity: FragmentActivity,callback: OnLoginCallback? = null): Dialog

    /**
     * Unlike the login LiveData, this one holds a nullable User, so observers must handle a null
     * user.
     */
    val user: MutableLiveData<User?>

    fun getUserInfoFromSp(): User?

    suspend fun refreshUserInfo(): Boolean?

    suspend fun bindPhone(phone:String,code:String)

    suspend fun unbindPhone(phone:String,code:String)

    /**
     * 刷新用户信息(在gp回调中进行刷新用户信息使用)
     */
    suspend fun refreshUserAfterGpSubscription(data:UserSyncData): Boolean?

    // 恢复购买
    suspend fun purchaseRestore(activity: FragmentActivity): Boolean?

    // 退出登录
    fun logout(activity: FragmentActivity)

    /**
     * Takes only a Context, unlike logout, so it can be called where no FragmentActivity is
     * available.
     */
    fun logoutQuietly(context : Context)

    /**
     * 支付
     * @param type 支付方式
     * @param film 要进行支付的film
     * @return 支付是否成功
    */
    suspend fun purchase(activity: FragmentActivity, film: Film, type: Int): Boolean?

    suspend fun activityDraw(req: ActivityDrawReq): ActivityDrawRsp?

    suspend fun searchPurchase(goodId: String): ArrayList<PurchaseResp>?

    suspend fun purchaseWithResult(activity: FragmentActivity, goodId: String,  type: Int): PurchaseResult?

    // ========================purchase相关========================

    fun getPayPanelDialog(activity: FragmentActivity, film: Film, callback: OnPayCallback): Dialog

    /**
     * 根据需要订阅的goodId，进行订阅恢复
     * */
    suspend fun subscriptionRestore(activity: FragmentActivity, goodId: String): UserCommonRsp?

    fun releaseWXLoginBindPhoneListener()

    /**
     * showDialog defaults to true, so callers must pass false explicitly to run the check without
     * it.
     */
    suspend fun checkBeforeUsingFilm(
        activity: FragmentActivity,
        film: Film,
        showDialog: Boolean = true
    ): Boolean?

    fun getPrivacyDialog(activity: FragmentActivity, confirmListener: View.OnClickListener?, needUpdate:Boolean): Dialog

    // ========================vip===============================

    val isVIP: Boolean

    fun userHadPurchase(fragmentActivity: FragmentActivity): Boolean

    suspend fun setAvatar(file: File): Boolean?

    suspend fun setName(name: String): Boolean?

    fun getUserType(fragmentActivity: FragmentActivity): String

    /**
     * Returns a Deferred for callers that want to await the dialog, while getTrialEndsDialog below
     * returns it directly; both may yield null.
     */
    fun getTrialEndsDialogAsync(activity: FragmentActivity, film: Film): Deferred<Dialog?>

    fun getTrialEndsDialog(activity: FragmentActivity, film: Film): Dialog?

    val subscriptionManager: SubscriptionManager
}
