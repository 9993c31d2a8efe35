package com.pririvia.camera.netcenter

import app.net.api.RetrofitClient
import com.pririvia.camera.netcenter.api.NetCenterService
import com.pririvia.camera.netcenter.api.bean.ActivityDrawRsp
import com.pririvia.camera.netcenter.api.bean.CommonConfigRsp
import com.pririvia.camera.netcenter.api.bean.FeedbackLocalData
import com.pririvia.camera.netcenter.api.bean.FilmInfoRsp
import com.pririvia.camera.netcenter.api.bean.SubscriptionConfigDto
import com.pririvia.camera.netcenter.api.bean.UploadWorksData
import com.pririvia.camera.netcenter.api.bean.UserCommonRsp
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
import com.pririvia.camera.netcenter.api.bean.resp.HolidayActivityResp
import com.pririvia.camera.netcenter.api.bean.resp.PrivacyResp
import com.pririvia.camera.netcenter.api.bean.resp.PurchaseResp
import com.pririvia.camera.netcenter.api.bean.resp.QRCodeResp
import com.pririvia.camera.netcenter.api.bean.resp.StartPopConfigResp
import com.pririvia.camera.netcenter.util.awaitForRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

/**
 * Implements NetCenterService by delegating every call to RetrofitClient.FACTORY.service(). Two
 * styles are used: some methods return the service's own Deferred directly, others wrap a call in
 * a fresh CoroutineScope(Dispatchers.IO).async.
 */
class NetCenterServiceImpl : NetCenterService {

    /**
     * The privacyAgree argument is never read. The client is rebuilt from the privacy policy
     * config whether or not consent was given.
     */
    override fun privacyConfirmInit(privacyAgree: Boolean) {
        RetrofitClient.buildRetrofit(DynamicConfig.getPrivacyPolicyConfig())
    }

    override fun getSysConfigAsync(key: String): Deferred<QRCodeResp?> {
        // The scope is created per call and tied to no lifecycle, so cancelling a caller does not
        // cancel this request. Callers must hold the Deferred and cancel it themselves.
        val httpConfigAsync = CoroutineScope(Dispatchers.IO).async {
            val call = RetrofitClient.FACTORY.service().getSysConfig(key)
            call.await()
        }
        return httpConfigAsync
    }

    override fun loadHolidayActivityInfoAsync(currentDate: String): Deferred<HolidayActivityResp?> {
        val holidayActivityInfoAsync = CoroutineScope(Dispatchers.IO).async {
            val call = RetrofitClient.FACTORY.service().loadHolidayActivityInfo(currentDate)
            call.await()
        }
        return holidayActivityInfoAsync
    }

    override fun getCommonConfigAsync(): Deferred<CommonConfigRsp?> {
        return RetrofitClient.FACTORY.service().getCommonConfigAsync()
    }

    override fun getProductConfigAsync(): Deferred<SubscriptionConfigDto?> {
        return RetrofitClient.FACTORY.service().getProductConfigAsync()
    }

    override fun getPrivacyConfigAsync(): Deferred<PrivacyResp?> {
        return RetrofitClient.FACTORY.service().getPrivacyConfig()
    }

    override fun getStartPopConfigAsync(): Deferred<StartPopConfigResp?> {
        return RetrofitClient.FACTORY.service().getStartPopConfigAsync()
    }

    override fun getFilmInfoAsync(): Deferred<FilmInfoRsp?> {
        return RetrofitClient.FACTORY.service().getFilmInfoAsync()
    }

    override fun userAsync(
        data: UserSyncData
    ): Deferred<UserCommonRsp?> {
        // Each userAsync overload maps to a distinct service call. The no-argument version sends
        // null as the body to usrAsync, and the token version goes to usrTokenAsync.
        return RetrofitClient.FACTORY.service().usrAsync(data)
    }

    override fun userAsync(): Deferred<UserCommonRsp?> {
        return RetrofitClient.FACTORY.service().usrAsync(null)
    }

    override fun userAsync(
        token: String,
        data: UserSyncData
    ): Deferred<UserCommonRsp?> {
        return RetrofitClient.FACTORY.service().usrTokenAsync(token, data)
    }

    override fun userLoginAsync(data: UserLoginData): Deferred<UserCommonRsp?> {
        return RetrofitClient.FACTORY.service().loginAsync(data)
    }

    override fun userOffAsync(): Deferred<ResponseBody?> {
        return CoroutineScope(Dispatchers.IO).async {
            val call = RetrofitClient.FACTORY.service().userOff()
            // awaitForRequest is used here rather than await. If it throws, the exception surfaces
            // when the caller awaits the returned Deferred.
            call.awaitForRequest()
        }
    }

    override fun photoUploadAsync(data: UploadPhotoData): Deferred<ResponseBody?> {
        return RetrofitClient.FACTORY.service().uploadAsync(
            filmId = data?.fId,
            picFile = data?.imgFile,
            metaFile = data?.metaFile?.getBytes()?.toRequestBody("multipart/form-data".toMediaType()),
            time = data?.time,
            exposure = data?.exposure,
            salt = data?.salt,
            srcJson = data?.jsonSrc,
            isOfficial = data?.isOfficial,
            designId = data?.designId,
            srcImgMd5 = data?.srcImgMd5
        )
    }

    override fun feedbackAsync(data: FeedbackLocalData): Deferred<Boolean> {
        var imgs: List<MultipartBody.Part?>? = null
        // Text fields are also sent with the multipart/form-data media type, not text/plain as in
        // userUpdateAsync.
        var mediaType = "multipart/form-data".toMediaTypeOrNull()
        data?.let {
            var imgFiles = it.imgFiles;
            if (imgFiles != null) {
                // Files that do not exist become null entries rather than being filtered out, so
                // the list keeps one slot per input file.
                imgs = imgFiles.map {
                    if (it.exists()) {
                        MultipartBody.Part.createFormData(
                            "img", it.name,
                            RequestBody.create(
                                mediaType, it
                            )
                        )
                    } else {
                        null
                    }
                }
            }
        }
        return RetrofitClient.FACTORY.service().feedbackAsync(
            RequestBody.create(mediaType, data?.content + ""),
            RequestBody.create(mediaType, data?.contactMethod + ""),
            RequestBody.create(mediaType, data?.phoneModel + ""),
            RequestBody.create(mediaType, data?.phoneType + ""),
            imgs
        )
    }

    override fun sampleUploadAsync(data: UploadSampleData): Deferred<Boolean> {
        val mediaType = "multipart/form-data".toMediaTypeOrNull()
        var img: MultipartBody.Part? = null

        // The image part is attached only when the file is set and exists on disk. Otherwise the
        // upload goes out without an img part.
        if (data != null && data.imgFile != null && data.imgFile.exists()) {
            img = MultipartBody.Part.createFormData(
                "img", data.imgFile.name,
                RequestBody.create(
                    mediaType, data.imgFile
                )
            )
        }

        return RetrofitClient.FACTORY.service().jsonFilmUploadAsync(
            RequestBody.create(mediaType, data?.filmTip + ""),
            RequestBody.create(mediaType, data?.jsonUrl + ""),
            RequestBody.create(mediaType, data?.jsonMd5 + ""),
            RequestBody.create(mediaType, data?.from + ""),
            RequestBody.create(mediaType, data?.deviceId + ""),
            RequestBody.create(mediaType, data?.name + ""),
            RequestBody.create(mediaType, data?.phone + ""),
            img
        )
    }

    /**
     * This overload sends a request object instead of multipart parts and returns the raw
     * ResponseBody.
     */
    override fun sampleUploadAsync(req: SampleUploadReq): Deferred<ResponseBody?> {
        return CoroutineScope(Dispatchers.IO).async {
            val call = RetrofitClient.FACTORY.service().sampleUpload(req)
            call.awaitForRequest()
        }
    }

    override fun uploadWorksAsync(data: UploadWorksData): Deferred<Boolean> {
        var img: MultipartBody.Part? = null
        val mediaType = "multipart/form-data".toMediaTypeOrNull()

        if (data != null && data.imgFile != null && data.imgFile.exists()) {
            img = MultipartBody.Part.createFormData(
                "img", data.imgFile.name,
                RequestBody.create(
                    mediaType, data.imgFile
                )
            )
        }

        // A missing or nonexistent image file still triggers the upload, with img null.
        return RetrofitClient.FACTORY.service().uploadWorksAsync(data?.fId, img)
    }

    override fun userOnlineAsync(): Deferred<Boolean> {
        return CoroutineScope(Dispatchers.IO).async {
            val call = RetrofitClient.FACTORY.service().userOnline()
            // The response is discarded. The Deferred yields true whenever awaitForRequest returns
            // without throwing.
            call.awaitForRequest()
            true
        }
    }

    override fun userUpdateAsync(data: UserUpdateData): Deferred<UserUpdateRsp?> {
        return CoroutineScope(Dispatchers.IO).async {
            val params = HashMap<String, RequestBody>()
            val name = data.name
            val icon = data.icon
            // The name field is added only when non-empty, so an empty name leaves the server-side
            // name unchanged. The icon follows the same rule and is sent only when the file
            // exists.
            if (!name.isNullOrEmpty()) {
                params["name"] = name.toRequestBody("text/plain".toMediaTypeOrNull())
            }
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
            val call = RetrofitClient.FACTORY.service().userUpdate(params, iconPart)
            call.awaitForRequest()
        }
    }

    override fun smsCodeAsync(data: SmsCodeData): Deferred<Int?> {
        return RetrofitClient.FACTORY.service().loadSmsCodeAsync(data)
    }

    override fun bindPhoneAsync(req: PhoneBindReq): Deferred<Boolean> {
        return RetrofitClient.FACTORY.service().loadPhoneBindAsync(req)
    }

    override fun unbindPhoneAsync(req: PhoneUnbindReq): Deferred<Boolean> {
        return RetrofitClient.FACTORY.service().loadPhoneUnbindAsync(req)
    }

    override fun activityDrawAsync(
        activityNumber: String,
        req: ActivityDrawReq
    ): Deferred<ActivityDrawRsp?> {
        return RetrofitClient.FACTORY.service().loadActivityDrawAsync(activityNumber, req)
    }

    override fun wxPayAsync(data: WXPayData): Deferred<WXPayRep?> {
        return CoroutineScope(Dispatchers.IO).async {
            val call = RetrofitClient.FACTORY.service().loadWXPayAsync(data)
            call.awaitForRequest()
        }
    }

    override fun wxPayQueryAsync(data: WXPayQueryData): Deferred<Boolean> {
        return CoroutineScope(Dispatchers.IO).async {
            val call = RetrofitClient.FACTORY.service().loadWXPayQueryAsync(data)
            // status 1 means the payment succeeded
            call.awaitForRequest().status == 1
        }
    }

    override fun searchPurchaseAsync(uid: String): Deferred<ArrayList<PurchaseResp?>?> {
        return RetrofitClient.FACTORY.service().loadSearchPurchaseAsync(uid)
    }

}
