/*
 * An OkHttp interceptor that re-sends the same request while the response is unsuccessful and the
 * device reports a network connection.
 */
package tv.athena.http.okhttp

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

import tv.athena.util.NetworkUtils
import tv.athena.util.RuntimeInfo

class RetryInterceptor(private val maxRetry: Int) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var response: Response
        // The first call counts as an attempt, so maxRetry 3 allows at most three calls, and
        // maxRetry 1 or less allows no repeat.
        var tryCount = 1
        val request = chain.request()
        response = chain.proceed(request)
        // Without an app context, no retries happen and the first response is returned.
        val context = RuntimeInfo.getSAppContext()
        context?.let{
            // retry while connected and unsuccessful, up to maxRetry attempts in total
            while (NetworkUtils.isConnected(it) && !response.isSuccessful && tryCount < maxRetry) {
                // Each discarded response is closed before the next call so its resources are
                // released.
                tryCount++
                response.close()
                response = chain.proceed(request)
            }
        }
        return response
    }
}
