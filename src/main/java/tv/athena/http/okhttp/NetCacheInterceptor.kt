/*
 * An OkHttp interceptor that rewrites the Cache-Control of each request so a cached response up to
 * maxAge seconds stale may be served.
 */
package tv.athena.http.okhttp

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response

class NetCacheInterceptor(private var maxAge: Long) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        // accept cached responses up to maxAge seconds stale
        val cacheControl = CacheControl.Builder()
                .maxStale(maxAge.toInt(), TimeUnit.SECONDS).build()
       // The rebuilt request keeps the original URL and headers; only its cache control is
       // replaced before the chain continues.
       return chain.proceed(request.newBuilder().cacheControl(cacheControl).build())
    }
}
