/*
 * Declares the network operations that the rest of the app reaches through Axis. Each operation
 * except privacyConfirmInit returns a Deferred at once, so a caller starts the request and awaits
 * its result later. Seven of them return Boolean, smsCodeAsync returns Int?, and the others return
 * a nullable response object or a raw ResponseBody. userAsync has three overloads (no data, data,
 * and token plus data). sampleUploadAsync has two: one takes local sample data and the other a
 * prepared request.
 */
package com.pririvia.camera.netcenter.api

import androidx.annotation.Keep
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
import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody

/**
 * Keeps the interface under its own name through shrinking, since Axis is asked for services by
 * class object and the binder is typed on this interface.
 */
@Keep
interface NetCenterService {

    //隐私政策初始化
    fun privacyConfirmInit(privacyAgree: Boolean)

    /**
     * The key is passed on unchanged to the top-level system config request, and the result is
     * typed QRCodeResp.
     */
    fun getSysConfigAsync(key: String): Deferred<QRCodeResp?>

    /**
     * 节日/活动接口请求
     */
    fun loadHolidayActivityInfoAsync(currentDate: String): Deferred<HolidayActivityResp?>

    /**
     * 基础配置文件请求
     */
    fun getCommonConfigAsync(): Deferred<CommonConfigRsp?>

    /**
     * 获取产品配置信息
     */
    fun getProductConfigAsync(): Deferred<SubscriptionConfigDto?>

    /**
     * 获取隐私/用户协议链接
     */
    fun getPrivacyConfigAsync(): Deferred<PrivacyResp?>

    /**
     * 开机活动
     */
    fun getStartPopConfigAsync(): Deferred<StartPopConfigResp?>

    /**
     * 胶卷信息
     */
    fun getFilmInfoAsync(): Deferred<FilmInfoRsp?>

    /**
     * 用户数据同步
     */
    fun userAsync(data: UserSyncData): Deferred<UserCommonRsp?>

    /**
     * 用户数据同步 - 无数据
     */
    fun userAsync(): Deferred<UserCommonRsp?>

    /**
     * 用户数据同步 - token版本
     */
    fun userAsync(token: String, data: UserSyncData): Deferred<UserCommonRsp?>

    /**
     * 用户登录
     */
    fun userLoginAsync(data: UserLoginData): Deferred<UserCommonRsp?>

    /**
     * Returns the raw response body, unparsed.
     */
    fun userOffAsync(): Deferred<ResponseBody?>

    /**
     * 照片上传接口
     */
    fun photoUploadAsync(data: UploadPhotoData): Deferred<ResponseBody?>

    /**
     * 意见反馈
     */
    fun feedbackAsync(data: FeedbackLocalData): Deferred<Boolean>

    /*** 样片上传 ***/
    fun sampleUploadAsync(data: UploadSampleData): Deferred<Boolean>
    /**
     * In NetCenterServiceImpl this overload sends the stored user token as the "token" header and
     * returns the raw body.
     */
    fun sampleUploadAsync(req: SampleUploadReq): Deferred<ResponseBody?>

    /*** 作品上传 ***/
    fun uploadWorksAsync(data: UploadWorksData): Deferred<Boolean>

    /*** 保活接口 ***/
    fun userOnlineAsync(): Deferred<Boolean>

    /**
     * 更新用户名称和头像
     */
    fun userUpdateAsync(data: UserUpdateData): Deferred<UserUpdateRsp?>

    /**
     * 发送短信验证码
     */
    fun smsCodeAsync(data: SmsCodeData): Deferred<Int?>

    /**
     * 绑定手机号
     */
    fun bindPhoneAsync(req: PhoneBindReq): Deferred<Boolean>

    /**
     * 解绑手机号
     */
    fun unbindPhoneAsync(req: PhoneUnbindReq): Deferred<Boolean>

    /**
     * NetCenterServiceImpl places the first argument directly into the "token" header of the draw
     * request, rather than reading the stored token.
     */
    fun activityDrawAsync(activityNumber: String,req: ActivityDrawReq): Deferred<ActivityDrawRsp?>

    /**
     * 微信支付
     */
    fun wxPayAsync(data: WXPayData): Deferred<WXPayRep?>

    /**
     * 微信支付查询
     */
    fun wxPayQueryAsync(data: WXPayQueryData): Deferred<Boolean>

    /**
     * 查询购买记录
     */
    fun searchPurchaseAsync(uid: String): Deferred<ArrayList<PurchaseResp>?>
}
