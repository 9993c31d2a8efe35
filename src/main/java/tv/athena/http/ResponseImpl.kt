/*
 * Holds the outcome of one HTTP call: status code, headers, the okhttp body and the request that
 * produced it. It turns the body into the declared response type. getContent reads the body text
 * at most once and caches it. getResult builds on that, choosing raw text, a byte stream or JSON
 * parsing according to mResponseType.
 */
package tv.athena.http

import java.io.IOException
import java.io.InputStream
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

import okhttp3.ResponseBody

import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.util.JsonParser

class ResponseImpl<T>(private val mResponseType: Type) : IResponse<T> {
    /**
     * getStatusCode maps a null here to -1 as well, so callers always get an Int.
     */
    var mCode: Int? = -1

    var mHeaders: MutableMap<String, String> = linkedMapOf()
    var okHttpResponseBody: ResponseBody? = null
    var mRequest: IRequest<T>? = null
    var mContent: String? = null
    var isClose = false

    /**
     * isClose marks that the body has been read; after that the cached mContent is returned even
     * if it is null or empty, since the body cannot be read again.
     */
    @Throws(IOException::class)
    fun getContent(): String? {
        // 使用 okhttpResponse#string 方法后，InputStream 会被关闭
        if (!isClose) {
            if (mContent.isNullOrEmpty()) {
                mContent = okHttpResponseBody?.string()
                isClose = true
            }
        }
        return mContent
    }

    override fun getHeaders(): Map<String, String> {
        return mHeaders
    }

    /**
     * Example: with String::class.java the raw text is returned; with a List<Foo> type the
     * ParameterizedType branch parses it as JSON.
     */
    override fun getResult(): T {
        return try {
            when (mResponseType) {
                is Class<*> -> {
                    if (String::class.java.isAssignableFrom(mResponseType)) {
                        getContent() as T
                    } else if (InputStream::class.java.isAssignableFrom(mResponseType)) {
                        okHttpResponseBody?.byteStream() as T
                    } else {
                        JsonParser.parseObject(jsonStr = getContent()!!, type = mResponseType)
                    }
                }
                is ParameterizedType -> {
                    JsonParser.parseObject(jsonStr = getContent()!!, type = mResponseType)
                }
                else -> {
                    JsonParser.parseObject(jsonStr = getContent()!!, type = mResponseType)
                }
            }
        } catch (e: Exception) {
            // Any exception becomes null, including the NullPointerException from !! when the body
            // produced no text.
            null
        } as T
    }

    override fun getHeader(key: String): String? {
        return mHeaders[key]
    }

    override fun getStatusCode(): Int {
        return mCode ?: -1
    }

    override fun getRequest(): IRequest<T>? {
        return mRequest
    }

    override fun toString(): String {
        return "ResponseImpl(mCode=$mCode, mHeaders=$mHeaders)"
    }
}
