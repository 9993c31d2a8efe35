/*
 * Declares the HTTP service contract. config() returns a chainable IHttpConfig for base URLs,
 * interceptors, adapter factories, timeouts, caching, logging, DNS and hostname checks, and
 * apply() ends the chain with the service. create gives an implementation of a service interface,
 * and buildRequest makes a single request typed by its result class.
 */
package tv.athena.http.api

import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier

interface IHttpService {

    /**
     * Every setter returns IHttpConfig so calls can be chained before apply().
     */
    interface IHttpConfig {

        /**
         * Update adapter factories.
         */
        fun addRequestAdapterFactory(requestAdapterFactory: RequestAdapter.Factory): IHttpConfig

        fun addRequestInterceptor(vararg requestInterceptor: IRequestInterceptor): IHttpConfig

        fun addResponseInterceptor(vararg interceptor: IResponseInterceptor): IHttpConfig

        /**
         * Update base url.
         * support multi base url
         */
        fun putBaseUrlMapping(key: String, url: String): IHttpConfig

        /**
         * The timeout methods take seconds unless another TimeUnit is passed.
         */
        fun setConnectTimeout(connTimeOut: Long, unit: TimeUnit = TimeUnit.SECONDS): IHttpConfig

        fun readTimeout(timeout: Long, unit: TimeUnit = TimeUnit.SECONDS): IHttpConfig

        fun writeTimeout(timeout: Long, unit: TimeUnit = TimeUnit.SECONDS): IHttpConfig

        fun setCurrentRetryCount(retryCount: Int): IHttpConfig

        fun reportMatrixReturnCode(sCode: Int): IHttpConfig

        fun dns(dns: IDns): IHttpConfig

        fun useCache(useCache: Boolean): IHttpConfig

        fun useLog(useLog: Boolean): IHttpConfig

        fun setCacheMaxAge(maxAge: Long): IHttpConfig

        fun hostnameVerifier(hostnameVerifier: HostnameVerifier): IHttpConfig

        fun convertToHttps(convertToHttps: Boolean): IHttpConfig

        fun apply(): IHttpService
    }


    /**
     * Returns the IHttpConfig
     */
    fun config(): IHttpConfig

    /**
     * Creates a new service interface.
     */
    fun <T> create(service: Class<T>): T

    fun <T> buildRequest(resultType: Class<T>): IRequest<T>

}
