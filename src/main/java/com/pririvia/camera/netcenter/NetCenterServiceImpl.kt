/*
 * Serves the app's network requests by running each one as a coroutine with async on
 * Dispatchers.Default and returning the Deferred. Most methods forward to top-level suspend
 * functions of this package, which are imported under aliases without the Async suffix. A few
 * build a Retrofit service inline and pass a header map whose "token" entry comes from
 * readUserToken or from the caller. The inline and private paths end in awaitForRequest: its
 * result becomes the Deferred's value, except where a method drops it and yields true.
 * privacyConfirmInit is the one method that runs on the caller's thread.
 */
package com.pririvia.camera.netcenter

import android.annotation.SuppressLint
import com.pririvia.camera.netcenter.feedbackAsync as feedback
import com.pririvia.camera.netcenter.getPrivacyConfigAsync as getPrivacyConfig
import com.pririvia.camera.netcenter.getProductConfigAsync as getProductConfig
import com.pririvia.camera.netcenter.getStartPopConfigAsync as getStartPopConfig
import com.pririvia.camera.netcenter.getSysConfigAsync as getSysConfig
import com.pririvia.camera.netcenter.loadHolidayActivityInfoAsync as loadHolidayActivityInfo
import com.pririvia.camera.netcenter.photoUploadAsync as photoUpload
import com.pririvia.camera.netcenter.sampleUploadAsync as sampleUpload
import com.pririvia.camera.netcenter.searchPurchaseAsync as searchPurchase
import com.pririvia.camera.netcenter.smsCodeAsync as smsCode
import com.pririvia.camera.netcenter.unbindPhoneAsync as unbindPhone
import com.pririvia.camera.netcenter.uploadWorksAsync as uploadWorks
import com.pririvia.camera.netcenter.userAsync as user
import com.pririvia.camera.netcenter.userAsync as userSync
import com.pririvia.camera.netcenter.userLoginAsync as userLogin
import com.pririvia.camera.netcenter.userOffAsync as userOff

import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.base.app.RuntimeContext
import com.pririvia.camera.netcenter.api.NetCenterService
import com.pririvia.camera.netcenter.api.bean.ActivityDrawRsp
import com.pririvia.camera.netcenter.api.bean.FeedbackLocalData
import com.pririvia.camera.netcenter.api.bean.FilmInfoRsp
import com.pririvia.camera.netcenter.api.bean.UploadWorksData
import com.pririvia.camera.netcenter.api.bean.UserLoginData
import com.pririvia.camera.netcenter.api.bean.UserSyncData
import com.pririvia.camera.netcenter.api.bean.UserUpdateData
import com.pririvia.camera.netcenter.api.bean.UserUpdateRsp
import com.pririvia.camera.netcenter.api.bean.WXPayData
import com.pririvia.camera.netcenter.api.bean.WXPayQueryData
import com.pririvia.camera.netcenter.api.bean.WXPayRep
import com.pririvia.camera.netcenter.api.bean.data.UploadPhotoData
import com.pririvia.camera.netcenter.api.bean.data.UploadSampleData
import com.pririvia.camera.netcenter.api.bean.req.ActivityDrawReq
import com.pririvia.camera.netcenter.api.bean.req.PhoneBindReq
import com.pririvia.camera.netcenter.api.bean.req.PhoneUnbindReq
import com.pririvia.camera.netcenter.api.bean.req.SampleUploadReq
import com.pririvia.camera.netcenter.api.bean.req.SmsCodeData
import com.pririvia.camera.netcenter.util.awaitForRequest
import com.pririvia.camera.usecenter.api.UserCenterService
import com.belviren.hiidostatis.api.HiidoSDK

import app.camera.util.CommonUtils
import app.net.api.RetrofitClient


import java.util.HashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis

/**
 * Registered so that callers obtain this implementation through Axis by the NetCenterService
 * interface. Every *Async method starts a new CoroutineScope on Dispatchers.Default, so the work
 * is not tied to the caller's scope. Cancelling the caller does not cancel the request, and an
 * exception surfaces only when the returned Deferred is awaited.
 *
 * The calls with no request file of their own (userOnline, userUpdate, wxPay, wxPayQuery) go to
 * RetrofitClient.FACTORY.service() directly, in the private functions at the end.
 */
@ServiceRegister(serviceInterface = NetCenterService::class)
@Suppress("unused")
class NetCenterServiceImpl : NetCenterService {

    /**
     * Looks up UserCenterService through Axis and reads the token of the user info it stores. A
     * missing service, user info or token gives an empty string, so the callers below still put a
     * "token" entry in their header map.
     */
    private fun readUserToken() = Axis.getService(UserCenterService::class.java)?.getUserInfoFromSp()?.token ?: ""

    @SuppressLint("MissingPermission")
    override fun photoUploadAsync(uploadPhotoData: UploadPhotoData) = CoroutineScope(Dispatchers.Default).async {
        // photoUpload is the aliased top-level photoUploadAsync. Without the alias, an unqualified
        // call here would resolve to this member and recurse; the same holds for every alias used
        // below.
        photoUpload(uploadPhotoData)
    }

    @SuppressLint("MissingPermission")
    override fun sampleUploadAsync(sampleData: UploadSampleData): Deferred<Boolean> = CoroutineScope(Dispatchers.Default).async {
        sampleUpload(sampleData)
    }

    /**
     * Unlike the overload above, this one calls uploadSample on a service built with a header map.
     * It puts the stored token under "token" and returns the body from awaitForRequest as it
     * comes.
     */
    override fun sampleUploadAsync(data: SampleUploadReq): Deferred<ResponseBody?> = CoroutineScope(Dispatchers.Default).async {
        val map = HashMap<String, String>()
        map["token"] = readUserToken()
        val call = RetrofitClient.FACTORY.createService(map).uploadSample(data)
        awaitForRequest(call)
    }

    override fun smsCodeAsync(data: SmsCodeData) = CoroutineScope(Dispatchers.Default).async {
        smsCode(data)
    }

    override fun bindPhoneAsync(data: PhoneBindReq) = CoroutineScope(Dispatchers.Default).async {
        // The service is built without a header map, unlike the token-carrying calls in this
        // class.
        val call = RetrofitClient.FACTORY.createDefaultService().bindPhone(data)
        awaitForRequest(call)
        // The response is dropped, so the Deferred yields true whenever awaitForRequest returns
        // without throwing.
        true
    }

    override fun unbindPhoneAsync(data: PhoneUnbindReq) = CoroutineScope(Dispatchers.Default).async {
        unbindPhone(data)
    }

    override fun userOnlineAsync() = CoroutineScope(Dispatchers.Default).async {
        userOnline()
    }

    override fun userOffAsync() = CoroutineScope(Dispatchers.Default).async {
        userOff()
    }

    /**
     * Does nothing when privacyAgree is false. When it is true, it first hands the Hiido client id
     * to CommonUtils.setExtraInfo and then the Android ID to CommonUtils.setClientId.
     */
    override fun privacyConfirmInit(privacyAgree: Boolean) {
        if (privacyAgree) {
            CommonUtils.setExtraInfo(HiidoSDK.getInstance().getClientId(RuntimeContext.getContext()))
            // Only the Android ID step is guarded. An exception from the client id lookup above
            // reaches the caller, while one from getAndroidID is logged and leaves setClientId
            // uncalled.
            try {
                LogUtils.eTag("NetCenterServiceImpl", "privacyConfirmInit ")
                CommonUtils.setClientId(com.blankj.utilcode.util.DeviceUtils.getAndroidID())
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtils.eTag("NetCenterServiceImpl", "getAndroidID exception " + e.message)
            }
        }
    }

    override fun userLoginAsync(data: UserLoginData) = CoroutineScope(Dispatchers.Default).async {
        userLogin(data)
    }

    override fun userUpdateAsync(data: UserUpdateData) = CoroutineScope(Dispatchers.Default).async {
        userUpdate(data)
    }

    override fun getFilmInfoAsync(): Deferred<FilmInfoRsp?> = CoroutineScope(Dispatchers.Default).async {
        val map = HashMap<String, String>()
        map["token"] = readUserToken()
        // Same token header pattern as sampleUploadAsync(SampleUploadReq), with fetchFilmInfo as
        // the call.
        val call = RetrofitClient.FACTORY.createService(map).fetchFilmInfo()
        awaitForRequest(call)
    }

    override fun userAsync() = CoroutineScope(Dispatchers.Default).async {
        user()
    }

    override fun feedbackAsync(localData: FeedbackLocalData) = CoroutineScope(Dispatchers.Default).async {
        feedback(localData)
    }

    override fun loadHolidayActivityInfoAsync(url: String)=CoroutineScope(Dispatchers.Default).async {
        loadHolidayActivityInfo(url)
    }

    override fun getStartPopConfigAsync() = CoroutineScope(Dispatchers.Default).async {
        getStartPopConfig()
    }

    /**
     * Takes the token from the caller instead of readUserToken: the first argument becomes the
     * "token" header value exactly as given.
     */
    override fun activityDrawAsync(token: String, data: ActivityDrawReq): Deferred<ActivityDrawRsp?> =
        CoroutineScope(Dispatchers.Default).async {
            val map = HashMap<String, String>()
            map["token"] = token
            val call = RetrofitClient.FACTORY.createService(map).drawActivity(data)
            awaitForRequest(call)
        }

    override fun getSysConfigAsync(type: String) = CoroutineScope(Dispatchers.Default).async {
        getSysConfig(type)
    }

    override fun getPrivacyConfigAsync() = CoroutineScope(Dispatchers.Default).async {
        getPrivacyConfig()
    }

    /**
     * userSync and user alias the same top-level userAsync. This call and the one in
     * userAsync(token, data) therefore resolve to its overloads by argument list.
     */
    override fun userAsync(data: UserSyncData) = CoroutineScope(Dispatchers.Default).async {
        userSync(data)
    }

    override fun wxPayAsync(data: WXPayData) = CoroutineScope(Dispatchers.Default).async {
        wxPay(data)
    }

    override fun wxPayQueryAsync(data: WXPayQueryData) = CoroutineScope(Dispatchers.Default).async {
        wxPayQuery(data)
    }

    override fun getProductConfigAsync() = CoroutineScope(Dispatchers.Default).async {
        getProductConfig()
    }

    override fun userAsync(token: String, data: UserSyncData) = CoroutineScope(Dispatchers.Default).async {
        userSync(token, data)
    }

    override fun uploadWorksAsync(data: UploadWorksData) = CoroutineScope(Dispatchers.Default).async {
        uploadWorks(data)
    }

    override fun getCommonConfigAsync() = CoroutineScope(Dispatchers.Default).async {
        val map = HashMap<String, String>()
        // The token is read anew on every call, so a login or logout between two requests changes
        // the header that the next one sends.
        map["token"] = readUserToken()
        val call = RetrofitClient.FACTORY.createService(map).fetchCommonConfig()
        awaitForRequest(call)
    }

    override fun searchPurchaseAsync(goodId: String) = CoroutineScope(Dispatchers.Default).async {
        searchPurchase(goodId)
    }

    /**
     * Sends fetchOnline, drops its body and returns true once awaitForRequest returns.
     */
    private suspend fun userOnline(): Boolean {
        return run {
            val call = RetrofitClient.FACTORY.service().fetchOnline()
            call.awaitForRequest()
            true
        }
    }

    /**
     * Builds a multipart update in which each part is optional. params gets a "name" entry only
     * for a non-empty name, and iconPart is a form-data file part only for an icon file that
     * exists on disk.
     */
    private suspend fun userUpdate(data: UserUpdateData): UserUpdateRsp? {
        return run {
            val params = HashMap<String, RequestBody>()
            val name = data.name
            val icon = data.icon
            // A null or empty name adds nothing, so updateUser receives an empty map when only the
            // icon is set.
            if (!name.isNullOrEmpty()) {
                params["name"] = name.toRequestBody("text/plain".toMediaTypeOrNull())
            }
            // An icon that is null or points at a missing file gives a null part, and updateUser
            // is called in either case.
            val iconPart = if (icon != null && icon.exists()) {
                MultipartBody.Part.createFormData(
                    "icon", icon.name,
                    RequestBody.create(
                        "multipart/form-data".toMediaTypeOrNull(), icon
                    )
                )
            } else {
                null
            }
            val call = RetrofitClient.FACTORY.service().updateUser(params, iconPart)
            call.awaitForRequest()
        }
    }

    /**
     * Returns whatever awaitForRequest yields for createWxPay, without checking it.
     */
    private suspend fun wxPay(data: WXPayData): WXPayRep? {
        return run {
            val call = RetrofitClient.FACTORY.service().createWxPay(data)
            call.awaitForRequest()
        }
    }

    /**
     * Any status other than 1, such as 0 or 2, gives false.
     */
    private suspend fun wxPayQuery(data: WXPayQueryData): Boolean {
        return run {
            val call = RetrofitClient.FACTORY.service().queryWxPay(data)
            // status 1 means the payment succeeded
            call.awaitForRequest().status == 1
        }
    }
}
