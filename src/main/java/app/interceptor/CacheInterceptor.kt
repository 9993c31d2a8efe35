/*
 * Proceeds with the request unchanged and rewrites only the headers of the returned response.
 */
package app.interceptor

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Lets GET responses that the server sent without cache headers be reused for [maxAge] seconds.
 */
class CacheInterceptor(private val maxAge: Int = 60) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        // Non-GET requests, and responses that already carry Cache-Control, pass through as they
        // are.
        if (request.method != "GET" || response.header("Cache-Control") != null) return response
        return response.newBuilder()
            .removeHeader("Pragma")
            .header("Cache-Control", "public, max-age=$maxAge")
            .build()
    }
}
