/*
 * The setters return IRequest, so a call can be built in one chain and then run with enqueue or
 * execute.
 */
package tv.athena.http.api

import tv.athena.http.api.callback.ICallback

/**
 * One HTTP call built by IHttpService: url, method, headers, params and body, run with enqueue
 * (callback) or execute (blocking).
 */
interface IRequest<T> {

    fun setUrl(url: String): IRequest<T>

    fun getUrl(): String?

    fun setMethod(method: String): IRequest<T>

    fun getMethod(): String

    /**
     * The value may be null here, while getHeaders returns a map of non-null values.
     */
    fun addHeader(name: String, value: String?): IRequest<T>

    fun getHeader(name: String): String?

    fun getHeaders(): Map<String, String>?

    fun addHeaders(headers: Map<String, String>?): IRequest<T>

    fun addHttpParam(name: String, value: String?): IRequest<T>

    fun getHttpParam(name: String): String?

    fun getHttpParams(): Map<String, String>?

    fun addHttpParams(params: Map<String, String>?): IRequest<T>

    /**
     * setBody returns Unit, so it cannot be followed by further calls in a chain.
     */
    fun setBody(body: Any)

    fun enqueue(callback: ICallback<T>)

    /**
     * Blocks the calling thread until the call ends, and may return null.
     */
    fun execute(): IResponse<T>?

    fun cancel(): Boolean

    fun isCanceled(): Boolean
}
