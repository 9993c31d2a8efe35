/*
 * Declares the Retrofit endpoints the app calls; each returns an unexecuted Call that the caller
 * must execute or enqueue. Paths without a leading slash resolve under the base URL's path, while
 * paths starting with a slash resolve from its host root, so the two forms reach different URLs
 * when the base URL carries a path. Multipart methods send a map of text parts plus optional file
 * parts. Methods taking @Url use the address passed at call time instead of a fixed path. The
 * urlName header on two endpoints is an ordinary request header that Retrofit itself does not
 * interpret.
 */
package app.net.api

import com.pririvia.camera.netcenter.api.bean.ActivityDrawRsp
import com.pririvia.camera.netcenter.api.bean.CommonConfigRsp
import com.pririvia.camera.netcenter.api.bean.FilmInfoRsp
import com.pririvia.camera.netcenter.api.bean.SubscriptionConfigDto
import com.pririvia.camera.netcenter.api.bean.UserCommonRsp
import com.pririvia.camera.netcenter.api.bean.UserLoginData
import com.pririvia.camera.netcenter.api.bean.UserSyncData
import com.pririvia.camera.netcenter.api.bean.UserUpdateRsp
import com.pririvia.camera.netcenter.api.bean.WXPayData
import com.pririvia.camera.netcenter.api.bean.WXPayQueryData
import com.pririvia.camera.netcenter.api.bean.WXPayQueryRep
import com.pririvia.camera.netcenter.api.bean.WXPayRep
import com.pririvia.camera.netcenter.api.bean.req.ActivityDrawReq
import com.pririvia.camera.netcenter.api.bean.req.PhoneBindReq
import com.pririvia.camera.netcenter.api.bean.req.PhoneUnbindReq
import com.pririvia.camera.netcenter.api.bean.req.SampleUploadReq
import com.pririvia.camera.netcenter.api.bean.req.SmsCodeReq
import com.pririvia.camera.netcenter.api.bean.resp.HolidayActivityResp
import com.pririvia.camera.netcenter.api.bean.resp.PrivacyResp
import com.pririvia.camera.netcenter.api.bean.resp.PurchaseResp
import com.pririvia.camera.netcenter.api.bean.resp.QRCodeResp
import com.pririvia.camera.netcenter.api.bean.resp.SmsCodeResp
import com.pririvia.camera.netcenter.api.bean.resp.StartPopConfigResp
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiService {

    /**
     * The request object is serialized to JSON by the converter the Retrofit instance was built
     * with, and the reply is parsed into SmsCodeResp the same way.
     */
    @POST("fimo-user/user/phone/smscode")
    fun requestSmsCode(@Body req: SmsCodeReq): Call<SmsCodeResp>

    /**
     * 登陆接口
     */
    @POST("fimo-user/user")
    fun login(@Body data: UserLoginData): Call<UserCommonRsp>

    /**
     * 解绑接口
     */
    @POST("fimo-user/user/phone/unbind")
    fun unbindPhone(@Body req: PhoneUnbindReq): Call<Any>

    /**
     * 绑定接口
     */
    @POST("fimo-user/user/phone/bind")
    fun bindPhone(@Body phoneReq: PhoneBindReq): Call<Any>

    /**
     * 获取购买记录
     */
    @GET("fimo-user/purchase")
    fun fetchPurchases(@Query("goodId") goodId: String): Call<ArrayList<PurchaseResp>>

    /**
     * 开屏弹窗配置
     */
    @GET("/fimo-common/startPopConfig")
    fun fetchStartPopConfig(): Call<StartPopConfigResp>

    /**
     * 通用配置
     */
    @GET("fimo-common/config")
    fun fetchCommonConfig(): Call<CommonConfigRsp>

    /**
     * 胶卷信息
     */
    @GET("fimo-common/film")
    fun fetchFilmInfo(): Call<FilmInfoRsp>

    /**
     * 隐私设置
     */
    @GET("/fimo-common/privacyConfig")
    fun fetchPrivacyConfig(): Call<PrivacyResp>

    /**
     * 二维码系统配置
     * @param type [String] 配置类型
     */
    @GET("/fimo-common/sysconfig")
    fun fetchQRCodeConfig(@Query("type") type: String): Call<QRCodeResp>

    /**
     * 订阅配置
     */
    @GET("fimo-common/subscribeConfig")
    fun fetchSubscriptionConfig(): Call<SubscriptionConfigDto>

    /**
     * Declared as Call<String>, so the body is turned into a String by whichever converter the
     * Retrofit instance has for that type.
     */
    @GET("fimo-user/user/online")
    fun fetchOnline(): Call<String>

    /**
     * 创建微信订单
     */
    @POST("fimo-user/pay/wx")
    fun createWxPay(@Body data: WXPayData): Call<WXPayRep>

    /**
     * 微信查询订单状态
     * @param data [WXPayQueryData]
     * @return [WXPayQueryRep]
     */
    @POST("fimo-user/pay/wx/query")
    fun queryWxPay(@Body data: WXPayQueryData): Call<WXPayQueryRep>

    /**
     * 修改用户信息
     */
    @Multipart
    @POST("fimo-user/user/update")
    fun updateUser(@PartMap params: Map<String, @JvmSuppressWildcards RequestBody>, @Part file: MultipartBody.Part?): Call<UserUpdateRsp>

    /**
     * 用户信息同步
     */
    @POST("fimo-user/user/sync")
    fun syncUser(@Body data: UserSyncData): Call<UserCommonRsp>

    /**
     * 获取用户信息
     */
    @GET("fimo-user/user")
    fun fetchUser(): Call<UserCommonRsp>

    /**
     * 注销
     */
    @POST("/fimo-user/user/off")
    fun logOff(): Call<ResponseBody>

    /**
     * To upload the file or pictures to the specific location
     * @param path [String] the upload path
     * @param params [Map<String, RequestBody]
     * @param file [MultipartBody.Part] the file to upload
     * @return [Call<ResponseBody>]
     */
    @Multipart
    @POST
    fun uploadFile(
        @Url path: String,
        @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part file: MultipartBody.Part?,
    ): Call<ResponseBody>

    /**
     * To check the holiday activity info
     * @param url [String] the full url to request
     * @return [Call] the simple info for holiday activity
     */
    @GET()
    fun fetchHolidayActivity(@Url url: String): Call<HolidayActivityResp>

    /**
     * The leading slash makes this path resolve from the host root rather than under the base
     * URL's path. The fixed header is sent as urlName: activity on every call, next to the headers
     * added by the client.
     */
    @POST("/activity/draw")
    @Headers("urlName:activity")
    fun drawActivity(@Body req: ActivityDrawReq): Call<ActivityDrawRsp>

    /**
     * 上传样片
     * @param req [SampleUploadReq]
     * @return [Call] [ResponseBody]
     */
    @POST("/sample/upload")
    @Headers("urlName:activity")
    fun uploadSample(@Body req: SampleUploadReq): Call<ResponseBody>

    /**
     * 上传样片
     * @param params Map<String, RequestBody?>
     * @param file MultipartBody.Part?
     * @return Call<Any>
     */
    @Multipart
    @POST("fimo-sample/sample")
    fun createSample(@PartMap params: Map<String, @JvmSuppressWildcards RequestBody?>, @Part file: MultipartBody.Part?): Call<Any>

    /**
     * 反馈相关
     */
    @Multipart
    @POST("fimo-feedback/feedback")
    fun submitFeedback(
        @PartMap params: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part file1: MultipartBody.Part?,
        @Part file: MultipartBody.Part,
    ): Call<String>

    /**
     * 上传作品
     * @param form [Map<String, RequestBody>]
     * @param filesWithType [List<MultipartBody.Part>]
     */
    @Multipart
    @POST("fimo-user/user/works")
    fun uploadWorks(
        @PartMap form: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part filesWithType: List<MultipartBody.Part>,
    ): Call<String>
}
