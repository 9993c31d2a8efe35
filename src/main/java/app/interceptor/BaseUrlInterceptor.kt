/*
 * Moves a request to another server when it carries a urlName header. The header is removed, a
 * base URL is picked from ConfigConstants, and the scheme, host and port are replaced while the
 * path and query stay. Requests without the header pass through unchanged.
 */
package app.interceptor

import app.config2.ConfigConstants as ApiConfig
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response

/**
 *  description ： 请求域名切换拦截器
 */
class BaseUrlInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val oldRequest = chain.request()
        val oldHttpUrl = oldRequest.url
        val builder = oldRequest.newBuilder()
        val urlName = oldRequest.headers("urlName")
        if (urlName != null && urlName.isNotEmpty()) {
            builder.removeHeader("urlName")

            // Only the first urlName value counts: "activity" selects activityUrl and any other
            // value selects serverUrl.
            val newBaseUrl = if (urlName[0] == "activity") ApiConfig.activityUrl.toHttpUrlOrNull() else ApiConfig.serverUrl.toHttpUrlOrNull()
            // If the chosen URL does not parse, the original request is sent with its urlName
            // header still on it.
            if (newBaseUrl == null) {
                return chain.proceed(oldRequest)
            }
            val newFullUrl = oldHttpUrl.newBuilder()
                .scheme("https") //更换网络协议
                .host(newBaseUrl.host) //更换主机名
                .port(newBaseUrl.port) //更换端口
                .build()
            val newRequest = builder
                .url(newFullUrl)
                .build()

            return chain.proceed(newRequest)
        }

        return chain.proceed(oldRequest)
    }
}
