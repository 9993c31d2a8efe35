/*
 * Times each call through the rest of the chain and logs one debug line per response.
 */
package app.interceptor

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logs each API request's method, URL, response code and time taken.
 */
class LogInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val start = System.nanoTime()
        val response = chain.proceed(request)
        // Integer division truncates, so 2,500,000 ns logs as 2ms. If proceed throws, nothing is
        // logged.
        val tookMs = (System.nanoTime() - start) / 1_000_000
        Log.d("LogInterceptor", "${request.method} ${request.url} -> ${response.code} (${tookMs}ms)")
        return response
    }
}
