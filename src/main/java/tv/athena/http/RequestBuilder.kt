/*
 * Collects the parts of one request. Method, headers, body params and multipart parts go straight
 * into a RequestImpl, while URL parts and query params are kept here until toRequest joins them.
 * createUrl appends to mUrlBuilder and trims mGetParamBuilder in place, so each builder yields one
 * URL; calling toRequest again would append the URL a second time.
 */
package tv.athena.http

import tv.athena.http.api.IMultipartBody

class RequestBuilder<T> {
    private val mUrlBuilder: StringBuilder
    private val mGetParamBuilder: StringBuilder

    private var mRelativeUrl: String
    /**
     * When set, this full URL is used instead of mRelativeUrl, and query params are still appended
     * to it.
     */
    var mGotUrl: String? = null
    var mRequest: RequestImpl<T>

    init {
        mUrlBuilder = StringBuilder()
        mGetParamBuilder = StringBuilder()
        mRelativeUrl = ""
        mRequest = RequestImpl()
    }

    /**
     * A non-null mGotUrl takes the place of mRelativeUrl. Query params are appended after "?" when
     * the URL has none, otherwise after a "&" separator, e.g. "a?x=1" plus "y=2&" gives "a?x=1&y=2".
     */
    private fun createUrl(): String {
        val url = mUrlBuilder
        val mGotUrl = mGotUrl
        if (mGotUrl != null) {
            url.append(mGotUrl)
        } else {
            url.append(mRelativeUrl)
        }
        // Each query pair ends with "&", so the last character is dropped before appending, e.g.
        // "x=1&y=2&" becomes "x=1&y=2".
        if (mGetParamBuilder.isNotEmpty()) {
            // A URL already ending in "?" or "&" gets no extra separator, e.g. "a?" plus "x=1&"
            // gives "a?x=1".
            if (!url.contains("?")) {
                url.append("?")
            } else if (!url.endsWith("?") && !url.endsWith("&")) {
                url.append("&")
            }
            // 去掉末尾多余的 "&"
            url.append(mGetParamBuilder.deleteCharAt(mGetParamBuilder.length - 1))
        }
        val finalUrl = url.toString()
        return finalUrl
    }

    fun setMultiPartType(multiPartType: String): RequestBuilder<T> {
        mRequest.setMultiPartType(multiPartType)
        return this
    }

    /**
     * @param params 添加到get请求中的参数
     */
    fun addGetParams(params: Map<String, String>): RequestBuilder<T> {
        // Entries are appended as key=value& in the map's iteration order, with keys and values
        // written as given.
        val builders = params.entries.mapNotNull { v ->
            mGetParamBuilder.append(v.key).append("=").append(v.value).append("&")
        }
        return this
    }

    /**
     * @param name 添加到get请求中的参数
     */
    fun addGetParam(name: String, value: String): RequestBuilder<T> {
        // Repeated names are not merged, so adding "x" twice puts both pairs in the query.
        mGetParamBuilder.append(name).append("=").append(value).append("&")
        return this
    }

    /**
     * @param headers 添加到请求头部的参数
     */
    fun addHeaders(headers: Map<String, String>): RequestBuilder<T> {
        mRequest.addHeaders(headers)
        return this
    }

    fun addHeader(name: String, value: String): RequestBuilder<T> {
        mRequest.addHeader(name, value)
        return this
    }

    /**
     * @param params 添加到请求体中的参数
     */
    fun addPostParams(params: Map<String, String>): RequestBuilder<T> {
        mRequest.addHttpParams(params)
        return this
    }

    fun addPostParam(name: String, value: String): RequestBuilder<T> {
        mRequest.addHttpParam(name, value)
        return this
    }

    /**
     * 设置请求体
     */
    fun setBody(body: Any): RequestBuilder<T> {
        mRequest.mBody = body
        return this
    }

    /**
     * 添加  Multipart 参数
     */
    fun addMultipartBodys(args: List<IMultipartBody>): RequestBuilder<T> {
        mRequest.addMultipartBodys(args)
        return this
    }

    /**
     * 添加  Multipart 参数
     */
    fun addMultipartBody(args: IMultipartBody): RequestBuilder<T> {
        mRequest.addMultipartBody(args)
        return this
    }

    /**
     * 设置正确的请求方式  GET---POST。。。
     *
     * @param method
     */
    fun setMethod(method: String): RequestBuilder<T> {
        mRequest.setMethod(method)
        return this
    }

    /**
     * 设置相对路径的url
     *
     * @param url
     */
    fun setRelativeUrl(url: String): RequestBuilder<T> {
        val message = "builder   --url:$url"
        mRelativeUrl = url
        return this
    }

    fun toRequest(): RequestImpl<T> {
        // The URL is built only here, so any query param added after this call is not part of the
        // request.
        mRequest.setUrl(createUrl())
        return mRequest
    }

}
