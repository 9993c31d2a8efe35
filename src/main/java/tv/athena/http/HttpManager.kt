/*
 * Turns the library's RequestImpl objects into OkHttp calls and turns the OkHttp results back into
 * ResponseImpl objects. initHttpService must run first: it stores the HttpService and builds the
 * shared OkHttpClient from its settings. Both lateinit fields are read on every request path. A
 * request first passes the request interceptors. buildOkHttpCall then adds the URL, headers,
 * method and a body chosen by buildRequestBody, and the call is kept in request.mCall. The call
 * runs through enqueue or execute. Either way the result goes through parseResponse, which copies
 * the code, body and headers and runs the response interceptors.
 */
package tv.athena.http

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Cache
import okhttp3.Call
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import okio.ByteString

import org.json.JSONArray
import org.json.JSONObject

import tv.athena.http.api.IResponse
import tv.athena.http.api.callback.ICallback
import tv.athena.http.exception.HttpException
import tv.athena.http.okhttp.NetCacheInterceptor
import tv.athena.http.okhttp.OkHttpDns
import tv.athena.http.okhttp.ResponseCacheInterceptor
import tv.athena.http.okhttp.RetryInterceptor
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo
import tv.athena.util.StorageUtils

/**
 * HttpLibrary Manager
 */
object HttpManager {

    /**
     * Set only by initHttpService. onRequestIntercept, onResponseIntercept and initOkHttp read it,
     * so calling any of them before initHttpService throws UninitializedPropertyAccessException.
     */
    lateinit var mHttpService: HttpService

    /**
     * Built by initOkHttp. Each call to initOkHttp replaces it, and calls already created stay
     * bound to the client that made them.
     */
    lateinit var mOkHttpClient: OkHttpClient

    var TAG: String = "HttpManager"
        private set

    /**
     * These are the fallback media types getRequestBody uses when the request has no Content-Type
     * header or the header does not parse. toMediaTypeOrNull returns null for an invalid string,
     * which is why the type is nullable.
     */
    val TEXT: MediaType? = "text/plain; charset=utf-8".toMediaTypeOrNull()

    val STREAM: MediaType? = "application/octet-stream".toMediaTypeOrNull()

    val JSON: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()

    private fun <T> buildOkHttpCall(request: RequestImpl<T>): Call {
        val okHttpClient = mOkHttpClient

        //request 构造
        val okHttpRequestBuilder = Request.Builder()
        // Request url
        okHttpRequestBuilder.url(request.mUrl)
        // Headers
        val headers = request.mHeaders
        headers?.let {
            for ((key, value) in it) {
                // addHeader appends rather than replaces, so these sit beside any header OkHttp
                // adds itself.
                okHttpRequestBuilder.addHeader(key, value)
            }
        }
        //Method body
        okHttpRequestBuilder.method(request.mMethod, buildRequestBody(request))

        // Request.Builder.method throws IllegalArgumentException when the method and the body
        // disagree. For example, GET with a non-null body fails, and so does POST with a null
        // body.
        return okHttpClient.newCall(okHttpRequestBuilder.build())
    }

    /**
     * Request body
     */
    private fun <T> buildRequestBody(request: RequestImpl<T>): RequestBody? {

        // Only one source is used, in this order: the multipart list, then mParams, then mBody. A
        // request with both mParams and mBody sends only the form. In the multipart case mParams
        // are still added as extra text parts.
        val requestBody: RequestBody? = when {

            // If multibody list is not null
            request.mMultipartBodyList != null -> {
                getMultiBody(request)
            }

            //If don't use MultiBodyList and mRequestBody, then use form data
            request.mParams != null -> {
                getFormBody(request)
            }

            //If mRequestBody  is not  null
            request.mBody != null -> {
                getRequestBody(request)
            }

            else -> {
                null
            }
        }

        // Listener
        val progressListener = request.mProgressListener

        // Only a non-null body is wrapped, so a bodiless request never reports progress even when
        // a listener is set.
        if (progressListener != null && requestBody != null) {

            return ProgressRequestBody(requestBody, progressListener)
        }


        return requestBody
    }

    /**
     * Form body that maybe not contain files
     *
     * @param request
     *
     * @return
     */
    private fun <T> getFormBody(request: RequestImpl<T>): RequestBody {
        // FormBody url-encodes each pair and sends it as application/x-www-form-urlencoded, in map
        // iteration order.
        val builder = FormBody.Builder()
        val params = request.mParams
        params?.let {
            for ((key, value) in params) {
                builder.add(key, value)

            }
        }
        return builder.build()
    }


    /**
     * Multiple parts 请求体构造
     *
     * @param request
     *
     * @return
     */
    private fun <T> getMultiBody(request: RequestImpl<T>): RequestBody {
        val builder = MultipartBody.Builder()

        // If mMultiPartType is null or does not parse, the builder keeps OkHttp's default
        // multipart/mixed. setType throws for a media type whose type is not "multipart".
        val mediaType = request.mMultiPartType?.toMediaTypeOrNull()

        mediaType?.let {
            //Set parts
            builder.setType(mediaType)
        }

        //Add parts from mMultipartBodyList
        val multipartBodyList = request.mMultipartBodyList
        multipartBodyList?.let {
            for (multipartBody in it) {

                // Each file part is typed from its own MIME string. An unparseable string gives a
                // part with no content type. asRequestBody reads the file only when the body is
                // written.
                builder.addFormDataPart(
                        multipartBody.getName(),
                        multipartBody.getFileName(),
                        multipartBody.getFile().asRequestBody(multipartBody.getMimeType().toMediaTypeOrNull())
                )
            }
        }

        //Add parts from mParams
        val params = request.mParams
        // Text parts come after all file parts in the body.
        params?.let {
            for ((key, value) in params) {
                builder.addFormDataPart(key, value)
            }
        }
        // MultipartBody.Builder.build throws IllegalStateException when no part was added, for
        // example with an empty list and null params.
        return builder.build()
    }


    /**
     * 从request中获取RequestBody
     *
     * @param request
     *
     * @return
     */
    private fun getRequestBody(request: RequestImpl<*>): RequestBody? {

        // The checks run in sequence, and the last matching branch wins. A Content-Type header on
        // the request always overrides the default media type of the branch.
        var requestBody: RequestBody? = null

        //需要发送的数据
        val body = request.mBody

        //from mHeaders find contentType
        val contentType = request.getHeader("Content-Type")

        val mediaType: MediaType? = contentType?.toMediaTypeOrNull()

        //String值
        if (body is String) {
            requestBody = RequestBody.create(mediaType ?: TEXT, body)

            //Json
            if (isJson(body)) {
                // A String is first typed as text and is retyped as JSON only if it parses. For
                // example, "{\"a\":1}" with no header ends up as application/json, while "hello"
                // stays text/plain.
                requestBody = RequestBody.create(mediaType ?: JSON, body.toString())
            }
        }

        //ByteString
        if (body is ByteString) {
            requestBody = RequestBody.create(mediaType ?: STREAM, body)
        }
        //File
        if (body is File) {
            requestBody = RequestBody.create(mediaType ?: STREAM, body)
        }

        //byte[]
        if (body is ByteArray) {
            requestBody = RequestBody.create(mediaType ?: STREAM, body)
        }

        //JSONObject
        if (body is JSONObject) {
            requestBody = RequestBody.create(mediaType ?: JSON, body.toString())

        }

        //JSONArray
        if (body is JSONArray) {
            requestBody = RequestBody.create(mediaType ?: JSON, body.toString())
        }

        // A ready-made RequestBody is sent as is, and the Content-Type header is not applied to
        // it.
        if (body is RequestBody) {
            requestBody = body
        }

        if (requestBody == null) {
            // Any other object is sent as its toString() with the header's media type, which may
            // be null.
            requestBody = RequestBody.create(mediaType, body.toString())
        }

        return requestBody
    }


    /**
     * Check whether a string parses as a JSON object or array
     *
     * @param str
     *
     * @return True:json， false: not a json
     */
    private fun isJson(str: String): Boolean {

        // The whole string is parsed as an object first and then as an array. "[1,2]" fails the
        // object parse but passes the array parse, so it returns true.
        try {
            JSONObject(str)
        } catch (ex: Exception) {
            try {
                JSONArray(str)
            } catch (ex1: Exception) {
                return false
            }

        }

        return true
    }

    /**
     * Traverse request interceptor
     *
     * @param request
     *
     * @return
     */
    private fun <T> onRequestIntercept(request: RequestImpl<T>): Boolean {
        //Request interceptor,if false,the request cancel

        for (interceptor in mHttpService.requestInterceptors) {
            // The first interceptor that returns false stops the loop, so later interceptors never
            // see the request and mIsExecuted and mExecuteTime stay unset.
            if (!interceptor.intercept(request)) {
                return false
            }
        }
        request.mIsExecuted = true
        // onResponseIntercept subtracts this to give each response interceptor the elapsed
        // milliseconds.
        request.mExecuteTime = System.currentTimeMillis()
        return true

    }


    /**
     * Traverse response interceptor
     *
     * @param requestImpl
     * @param responseImpl
     */
    internal fun <T> onResponseIntercept(requestImpl: RequestImpl<T>, responseImpl: ResponseImpl<*>?, e: IOException?) {
        for (interceptor in mHttpService.responseInterceptor) {
            // On failure responseImpl is null and e carries the error. After a parsed response e
            // is null.
            interceptor.intercept(requestImpl, responseImpl, System.currentTimeMillis() - requestImpl.mExecuteTime, e)
        }
    }


    internal fun <T> parseResponse(request: RequestImpl<T>, response: Response?): ResponseImpl<T> {
        val responseImpl = ResponseImpl<T>(request.mResponseType)
        // A null response still yields a ResponseImpl carrying only the response type, and the
        // interceptors still run.
        response?.let {
            responseImpl.mCode = it.code
            // The body is handed over unread, and nothing here reads or closes it.
            responseImpl.okHttpResponseBody = it.body
            responseImpl.mRequest = request
            val headers = it.headers
            headers?.let { header ->
                header.toMultimap().let { headersMap ->
                    for ((key, value) in headersMap) {
                        // Only the first value of each header name is kept, so a repeated header
                        // loses its later values.
                        responseImpl.mHeaders[key] = value[0]
                    }
                }
            }
        }
        onResponseIntercept(request, responseImpl, null)

        return responseImpl
    }

    /**
     * 异步请求
     *
     * @param requestImpl
     * @param callback Callback
     * @param <T>
    </T> */
    fun <T> enqueue(requestImpl: RequestImpl<T>, callback: ICallback<T>) {

        // Request interceptor
        val onRequestIntercept = onRequestIntercept(requestImpl)

        if (!onRequestIntercept) {
            // A rejection is reported at once on the caller's thread with code -1. No OkHttp call
            // is made and no response interceptor runs.
            callback.onFailure(requestImpl, HttpException(-1, "requestInterceptors make this request stop "))
            return
        }

        requestImpl.mCall = buildOkHttpCall(requestImpl)

        requestImpl.mCall?.enqueue(object : okhttp3.Callback {

            // OkHttp calls this and onResponse on its dispatcher threads, not on the thread that
            // called enqueue.
            override fun onFailure(call: okhttp3.Call, e: IOException) {
                onResponseIntercept(requestImpl, null, e)
                callback.onFailure(requestImpl, e)
            }


            //Response body
            override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
                val responseImpl = parseResponse(requestImpl, response)
                //2xx
                val isRightRespond = (200..299).let { it.contains(responseImpl.mCode) }
                if (responseImpl.mCode != null && isRightRespond) {

                    callback.onResponse(responseImpl)

                } else {
                    val httpException =
                            response?.let { HttpException(it.code, it.message) }
                    callback.onFailure(requestImpl, httpException)
                }
            }

        })
    }

    /**
     * onExecute
     *
     * @param request
     *
     * @param <T>
     *
     * @return
    </T> */
    fun <T> execute(request: RequestImpl<T>): IResponse<T>? {
        // Request Interceptor
        val onRequestIntercept = onRequestIntercept(request)
        // execute returns null both on interceptor rejection and when the call throws. Non-2xx
        // responses are returned like any other response. A thrown error is only logged and is not
        // passed to the response interceptors.
        if (!onRequestIntercept) {
            return null
        }
        request.mCall = buildOkHttpCall(request)
        try {
            val response: okhttp3.Response? = request.mCall?.execute()
            val responseImpl = parseResponse(request, response)
            return responseImpl
        } catch (e: Exception) {
            KLog.e(TAG, "execute onResponse()->  :HTTP ERROR  ", e)
        }

        return null
    }

    /**
     * The service must be stored before initOkHttp reads its settings.
     */
    fun initHttpService(httpService: HttpService) {
        mHttpService = httpService
        initOkHttp()
    }


    fun initOkHttp() {

        // The connect timeout is read in seconds, and the read and write timeouts in milliseconds.
        // So a readTimeout of 10 means 10 ms.
        val builder = OkHttpClient.Builder()

        //open 302 auto redirect
        builder.followRedirects(true)
        //Failure retry
        builder.retryOnConnectionFailure(true)

        //Connection timeout
        builder.connectTimeout(mHttpService.connTimeout, TimeUnit.SECONDS)

        //Read time
        builder.readTimeout(mHttpService.readTimeout, TimeUnit.MILLISECONDS)

        //Write time
        builder.writeTimeout(mHttpService.wirteTimeout, TimeUnit.MILLISECONDS)

        //DNS configuration
        val dns = mHttpService.dns

        // Without a custom dns, OkHttp uses its system resolver.
        dns?.let {
            val okHttpDns = OkHttpDns(dns)
            builder.dns(okHttpDns)
        }

        /**  retry count**/
        if (mHttpService.retryCount > 0) {
            val retryCount = mHttpService.retryCount
            // It is added as an application interceptor before the cache and log interceptors, so
            // it wraps them in the chain.
            builder.addInterceptor(RetryInterceptor(retryCount))
        }

        /** Cache capability**/
        if (mHttpService.useCache) {
            val file: File = File(StorageUtils.getCacheDir(RuntimeInfo.sAppContext).toString(), "network")
            // 10 * 1024 * 1024 = 10,485,760 bytes, stored in a "network" folder under the app
            // cache dir.
            val maxSize: Long = 10 * 1024 * 1024//默认10M

            builder.cache(Cache(file, maxSize))
            // add Interceptor
            val maxAge = mHttpService.maxAge
            // The network interceptor sees responses coming from the network, while
            // NetCacheInterceptor runs at the application level. Both get the same maxAge.
            builder.addNetworkInterceptor(ResponseCacheInterceptor(maxAge))
            // net interceptor
            val maxAgeNet = mHttpService.maxAge
            builder.addInterceptor(NetCacheInterceptor(maxAgeNet))
        }


        //Inner Log printer
        if (mHttpService.useLog) {
            val interceptor = HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
                override fun log(message: String) {
                    KLog.d("HttpLog", " $message")
                }
            })
            // BASIC logs only the request and response lines, not the headers or bodies.
            interceptor.level = HttpLoggingInterceptor.Level.BASIC
            builder.addInterceptor(interceptor)
        }

        //HostNameVerifier
        val hostnameVerifier = mHttpService.hostnameVerifier
        hostnameVerifier?.let {
            builder.hostnameVerifier(hostnameVerifier)
        }

        mOkHttpClient = builder.build()
    }

}
