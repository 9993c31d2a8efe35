/*
 * Builds a new ApiService on every call. Each entry point creates its own OkHttpClient with an
 * interceptor chain, timeouts and a DNS resolver. It wraps that client in Retrofit with a lenient
 * Gson converter and asks Retrofit for an implementation of the interface. HeaderInterceptor runs
 * first in the chain: it stamps app, device, user and language headers on each request, then adds
 * any caller-supplied headers, which replace same-named defaults.
 */
package app.net.api

import app.interceptor.BaseUrlInterceptor
import app.interceptor.CacheInterceptor
import app.interceptor.LogInterceptor
import app.interceptor.SignInterceptor
import app.httpdns.HttpDnsResolver
import app.camera.util.CommonUtils
import app.camera.util.LocaleHelper
import app.device.DeviceInfo
import app.config2.ConfigConstants
import com.pririvia.camera.usecenter.api.UserCenterService
import com.google.gson.GsonBuilder
import com.blankj.utilcode.util.AppUtils as AppInfoUtils
import common.util.DeviceIdUtils
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import tv.athena.core.axis.Axis
import java.io.IOException
import java.util.HashMap
import java.util.concurrent.TimeUnit

class RetrofitClient {

    companion object FACTORY {
        /**
         * Passes null headers and the default server URL, so only the fixed headers are sent.
         */
        fun createDefaultService(): ApiService {
            return createService(null)
        }

        /**
         * Both aliases give the same result as createDefaultService, including a newly built
         * client per call.
         */
        fun service(): ApiService = createDefaultService()

        fun getService(): ApiService = createDefaultService()

        fun createService(headers: HashMap<String, String>?, serverUrl: String = ConfigConstants.serverUrl): ApiService {
            return createRetrofitBuilder2(headers, serverUrl).build().create(ApiService::class.java)
        }

        /**
         * 构造builder
         * @param headers HashMap<String, String>?
         * @param serverUrl String
         * @return Retrofit.Builder
         */
        fun createRetrofitBuilder2(headers: HashMap<String, String>?, serverUrl: String = ConfigConstants.serverUrl): Retrofit.Builder {
            // Application interceptors run in the order added, so each later interceptor sees the
            // headers HeaderInterceptor has already set.
            val builder = OkHttpClient.Builder()
                .addInterceptor(HeaderInterceptor(headers))
                .addInterceptor(BaseUrlInterceptor())
                .addInterceptor(SignInterceptor())
                .addInterceptor(LogInterceptor())
                .addInterceptor(CacheInterceptor())
                .dns(HttpDnsResolver.getDns())

            // Connect, read and write may each take up to 30 seconds before the call fails with a
            // timeout.
            builder
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)

            // Lenient mode lets Gson accept JSON that strict parsing rejects, such as unquoted
            // names or single-quoted strings.
            val gson = GsonBuilder().setLenient().create()

            // Retrofit requires a base URL that ends with a slash and throws when building
            // otherwise; relative endpoint paths are resolved against it.
            return Retrofit.Builder()
                .baseUrl(serverUrl)
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create(gson))
        }

        class HeaderInterceptor(private val headers: HashMap<String, String>?) : Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {
                val request = chain.request()

                val newRequestBuilder: Request.Builder = request.newBuilder()

                newRequestBuilder.header("version", AppInfoUtils.getAppVersionName())
                newRequestBuilder.header("pkg", AppInfoUtils.getAppPackageName())
                newRequestBuilder.header("channel", DeviceInfo.manufacturerTagOrDefault)
                newRequestBuilder.header("company", "GM")
                newRequestBuilder.header("platform", "2")
                newRequestBuilder.header("device", DeviceIdUtils.getDeviceId() ?: "")
                newRequestBuilder.header("hdid", CommonUtils.getExtraInfo() ?: "")
                newRequestBuilder.header("arid", CommonUtils.getClientId() ?: "")
                // An empty token is sent when the user-center service or its stored user info is
                // absent.
                newRequestBuilder.header("token", Axis.getService(UserCenterService::class.java)?.getUserInfoFromSp()?.token ?: "")

                // 语言
                newRequestBuilder.header("Language", LocaleHelper.getLocaleTag())

                // Caller headers go in after the defaults, and header() replaces any earlier
                // value, so a map entry named token or version overrides the default.
                headers?.run {
                    for (item in this.entries) {
                        newRequestBuilder.header(item.key, item.value)
                    }
                }

                val newRequest: Request = newRequestBuilder.build()
                return chain.proceed(newRequest)
            }
        }
    }
}
