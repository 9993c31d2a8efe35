/*
 * Rewrites each response on its way back through the chain and leaves the request untouched.
 * maxAge is set once for each interceptor instance.
 */
package tv.athena.http.okhttp

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Network interceptor: marks each server response cacheable for maxAge seconds, so the HTTP cache
 * stores it.
 */
class ResponseCacheInterceptor(private var maxAge: Long) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        return response.newBuilder()
            .removeHeader("Pragma")
            .header("Cache-Control", "public, max-age=$maxAge")
            .build()
    }
}
