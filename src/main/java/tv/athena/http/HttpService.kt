/*
 * Turns annotated service interfaces into dynamic proxies that build a request on each call and
 * hand it to an adapter, and holds the settings those requests read. A proxy call goes to
 * loadApiService. That method feeds every method and parameter annotation through
 * AnnotationConverter into a fresh RequestBuilder and sets the response type from the generic
 * return type. It then asks the adapter factories, in list order, for the first one that accepts
 * that return type. HttpConfigImpl is a fluent setter that writes straight into the same
 * HttpService instance, and its apply hands the service to HttpManager. baseUrlMap and
 * convertToHttps are read again on every call, so later changes reach later calls.
 */
package tv.athena.http

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.net.ProxySelector
import java.util.ArrayList
import java.util.Collections
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.AxisLifecycle
import tv.athena.http.annotationconverter.AnnotationConverter
import tv.athena.http.api.IDns
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.http.api.IRequestInterceptor
import tv.athena.http.api.IResponseInterceptor
import tv.athena.http.api.RequestAdapter
import tv.athena.http.report.MetricsRespInterceptor
import tv.athena.util.ClazzTypeUtils

/**
 * Http 服务
 */
@ServiceRegister(serviceInterface = IHttpService::class)
class HttpService : IHttpService, AxisLifecycle {

    // baseUrl与环境之间的映射关系
    var baseUrlMap: MutableMap<String, String>? = null

    var hostnameVerifier: HostnameVerifier? = null

    //是否使用https
    var convertToHttps: Boolean = false
    var dns: IDns? = null
    var useCache: Boolean = false
    var maxAge: Long = 0
    var useLog: Boolean = false
    var retryCount: Int = 0
    /**
     * Order matters here: the two defaults added in init come first, so a factory added through
     * addRequestAdapterFactory is consulted only when both defaults return null for a return type.
     */
    var adapterFactories: MutableList<RequestAdapter.Factory> =
        Collections.synchronizedList(ArrayList<RequestAdapter.Factory>())
    var requestInterceptors: MutableList<IRequestInterceptor> =
        Collections.synchronizedList(ArrayList<IRequestInterceptor>())
    /**
     * reportMatrixReturnCode appends a new MetricsRespInterceptor on each call, so this list can
     * hold several of them, duplicates included.
     */
    var responseInterceptor: MutableList<IResponseInterceptor> =
        Collections.synchronizedList(ArrayList<IResponseInterceptor>())

    //默认10s
    var connTimeout = 10L
    //默认10s
    var readTimeout = 10000L
    //默认10s
    var wirteTimeout = 10000L

    /**
     * Runs before any config call, which is why default factories always precede user-added ones
     * in adapterFactories.
     */
    init {
        with(adapterFactories){
            this.add(DefaultRequestAdapterFactory())
            this.add(CoroutineCallAdapterFactory.create())
        }
    }

    /**
     * Passing null as skipPast makes indexOf return -1, so the search starts at index 0 and covers
     * every factory.
     */
    private fun <R, T> callAdapter(returnType: Type, annotations: Array<Annotation>): RequestAdapter<R, T> {
        return nextCallAdapter(null, returnType, annotations)
    }

    private fun loadApiService(method: Method, args: Array<out Any?>?): Any? {
        val start = System.currentTimeMillis()
        // 获取方法上的注解
        val methodAnnotations = method.annotations
        //获取方法参数上的注解
        val parameterAnnotations = method.parameterAnnotations
        //参数类型
        val types = method.genericParameterTypes

        // A new builder is made per call, so nothing from one invocation's annotations carries
        // into the next.
        val builder = RequestBuilder<Any>()
        methodAnnotations.forEach {
             AnnotationConverter.parseMethodAnnotation(builder, it, this.baseUrlMap, this.convertToHttps)
        }
        //处理方法参数上的注解
        for (index in parameterAnnotations.indices) {
            // args is null only for a method with no parameters, and then parameterAnnotations is
            // empty and the loop does not run.
            args?.let {
                val annotations = parameterAnnotations[index]
                // A null argument is passed on as null; the converter decides what to do with it.
                val value = it[index]
                AnnotationConverter.parseParameAnnotation(builder, annotations, types[index], value)
            }
        }

        //获取返回的数据类型
        val returnType = method.genericReturnType
        // Must come after all annotations are parsed, because toRequest builds the final URL from
        // what the builder has collected so far.
        val request = builder.toRequest()
        request.mResponseType = ClazzTypeUtils.getCallResponseType(returnType)
        val message = "cost = ${System.currentTimeMillis() - start} "
        // The adapter, not this method, decides what the proxy call returns, for example a call
        // object or a suspended result.
        return callAdapter<Any, Any>(returnType, methodAnnotations).adapt(request)
    }

    private fun <R, T> nextCallAdapter(
        skipPast: RequestAdapter.Factory?, returnType: Type,
        annotations: Array<Annotation>
    ): RequestAdapter<R, T> {
        // With a factory given, the search resumes right after it; e.g. skipping index 0 starts at
        // 1. A factory not in the list gives -1, so the search starts at 0.
        var start = adapterFactories.indexOf(skipPast) + 1
        for (i in start until adapterFactories.size) {
            // A factory declines by returning null, and the first non-null adapter wins.
            adapterFactories[i].get(returnType, annotations, this)?.let {
                return it as RequestAdapter<R, T>
            }
        }
        // Raised when every factory declines, and it propagates out of the proxy method call.
        throw IllegalArgumentException(
            "Could not find request adapter "
        )
    }

    /**
     * Only the response type is set, and no annotations are parsed. The caller fills in URL,
     * method and parameters on the returned request.
     */
    override fun <T> buildRequest(resultType: Class<T>): IRequest<T> {
        val request = RequestImpl<T>()
        request.mResponseType = resultType
        return request
    }

    override fun <T> create(service: Class<T>): T {
        ClazzTypeUtils.validateServiceInterface(service)
        return Proxy.newProxyInstance(
            service.classLoader, arrayOf<Class<*>>(service),
            object : InvocationHandler {
                override fun invoke(proxy: Any, method: Method, args: Array<out Any>?): Any? {
                    // Methods declared on Any (equals, hashCode, toString) are run on the handler
                    // object, not sent through request building.
                    if (method.declaringClass == Any::class.java) {
                        // args is null for no-arg methods such as hashCode, so an empty array is
                        // spread instead.
                        return method.invoke(this, *(args ?: emptyArray<Any>()));
                    }
                    return loadApiService(method, args)
                }
            }) as T
    }

    /**
     * Each call returns a new config object, but all of them write into this same service.
     */
    override fun config(): IHttpService.IHttpConfig {
        return HttpConfigImpl(this)
    }

    override fun init() {
    }

    override fun unInit() {
    }

    /**
     * Http Service 配置
     */
    class HttpConfigImpl(private var httpService: HttpService) :
        IHttpService.IHttpConfig {

        fun sslSocketFactory(
            sslSocketFactory: SSLSocketFactory,
            trustManager: X509TrustManager
        ): HttpConfigImpl {
            //not support
            return this
        }

        fun proxy(proxy: java.net.Proxy): HttpConfigImpl {
            //not support
            return this
        }

        fun proxySelector(proxySelector: ProxySelector): HttpConfigImpl {
            //not support
            return this
        }

        override fun addRequestAdapterFactory(requestAdapterFactory: RequestAdapter.Factory): HttpConfigImpl {
            httpService.adapterFactories.add(requestAdapterFactory)
            return this
        }

        /**
         * 监测环境用来和baseUrl一一映射用的
         */
        override fun putBaseUrlMapping(key: String, url: String): HttpConfigImpl {
            // The map is created lazily, so until the first mapping is added,
            // parseMethodAnnotation receives null. LinkedHashMap keeps insertion order, and
            // putting an existing key replaces its URL.
            if (httpService.baseUrlMap == null) {
                httpService.baseUrlMap = Collections.synchronizedMap(LinkedHashMap<String, String>())
            }

            httpService.baseUrlMap?.put(key, url)

            return this
        }

        /**
         * 换成https
         */
        override fun convertToHttps(convertToHttps: Boolean): HttpConfigImpl {
            httpService.convertToHttps = convertToHttps
            return this
        }

        /**
         * 设置DNS
         */
        override fun dns(dns: IDns): HttpConfigImpl {
            httpService.dns = dns
            return this
        }

        override fun hostnameVerifier(hostnameVerifier: HostnameVerifier): HttpConfigImpl {
            httpService.hostnameVerifier = hostnameVerifier
            return this
        }

        override fun addRequestInterceptor(vararg requestInterceptor: IRequestInterceptor): HttpConfigImpl {
            // Interceptors are appended in the order given, after any already added.
            httpService.requestInterceptors.addAll(requestInterceptor)
            return this
        }

        override fun addResponseInterceptor(vararg interceptor: IResponseInterceptor): HttpConfigImpl {
            httpService.responseInterceptor.addAll(interceptor)
            return this
        }

        override fun setCurrentRetryCount(retryCount: Int): HttpConfigImpl {
            httpService.retryCount = retryCount
            return this
        }

        override fun useCache(useCache: Boolean): HttpConfigImpl {
            httpService.useCache = useCache
            return this
        }

        override fun setCacheMaxAge(maxAge: Long): HttpConfigImpl {
            httpService.maxAge = maxAge
            return this
        }

        /**
         * toSeconds truncates, so 1500 ms is stored as 1 and anything under 1000 ms as 0.
         */
        override fun setConnectTimeout(connTimeOut: Long, unit: TimeUnit): IHttpService.IHttpConfig {
            // Unlike readTimeout and writeTimeout, the value is stored in seconds.
            httpService.connTimeout = unit.toSeconds(connTimeOut)
            return this
        }

        override fun readTimeout(timeout: Long, unit: TimeUnit): HttpConfigImpl {
            // Stored in milliseconds, e.g. 5 seconds becomes 5000.
            httpService.readTimeout = unit.toMillis(timeout)
            return this
        }

        override fun writeTimeout(timeout: Long, unit: TimeUnit): HttpConfigImpl {
            httpService.wirteTimeout = unit.toMillis(timeout)
            return this
        }

        /**
         * 用来统计接口返回代码
         */
        override fun reportMatrixReturnCode(sCode: Int): HttpConfigImpl {
            httpService.responseInterceptor.add(MetricsRespInterceptor(sCode))
            return this
        }

        override fun apply(): IHttpService {
            // HttpManager receives this same instance, so later config calls still change what it
            // sees.
            HttpManager.initHttpService(httpService)
            return httpService
        }

        override fun useLog(useLog: Boolean): HttpConfigImpl {
            httpService.useLog = useLog
            return this
        }
    }

}
