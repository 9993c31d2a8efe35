/*
 * Collects url, method, headers, params and body as mutable properties, then builds a request from
 * the IHttpService found through Axis. The request is either enqueued, with results routed to the
 * handlers given to onSuccess and onFail, or executed synchronously. The callback reads those
 * handlers only when a result arrives. If no service is registered, nothing is sent, no handler
 * runs and exclude returns null.
 */
package tv.athena.httpadapter

import tv.athena.core.axis.Axis
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.http.api.callback.ICallback

class HttpWrapper<T>() {
    /**
     * 请求的url
     */
    var url = ""
    /**
     * 请求方式
     */
    var method = "GET"
    /**
     * 请求header
     */
    var headers: Map<String, String>? = null
    /**
     * param的键值对
     */
    var params: Map<String, String>? = null
    /**
     * 请求的body
     */
    var body: Any? = null

    /**
     * The default handlers do nothing, so results are dropped unless onSuccess or onFail replaces
     * them.
     */
    private var _success: (T) -> Unit = {}
    private var _fail: (IRequest<T>, Throwable) -> Unit = { _, _ -> }

    fun enqueue(clazz: Class<T>) {
        val request = Axis.getService(IHttpService::class.java)?.buildRequest(clazz)
        request?.apply {
            setUrl(url)
            setMethod(method)
            addHeaders(headers)
            addHttpParams(params)
            // A body is set only when it is non-null.
            body?.apply {
                setBody(this)
            }
        }
        request?.enqueue(object : ICallback<T> {
            override fun onFailure(request: IRequest<T>, t: Throwable?) {
                // A null throwable is replaced with a generic exception, so the fail handler
                // always gets a non-null value.
                _fail.invoke(request, t?: Exception("http request error "))
            }

            override fun onResponse(response: IResponse<T>) {
                // A response with a null result goes to the fail handler, with the status code in
                // the message.
                if (response.getResult() != null) {
                    this@HttpWrapper._success.invoke(response.getResult()!!)
                }else{
                    this@HttpWrapper._fail.invoke(request!!, Exception("statusCode :${response.getStatusCode()} result is null"))
                }
            }
        })
    }

    /**
     * Builds the request the same way as enqueue, but runs it synchronously and returns its
     * response.
     */
    fun exclude(clazz: Class<T>): IResponse<T>? {
        val request = Axis.getService(IHttpService::class.java)?.buildRequest(clazz)
        request?.apply {
            setUrl(url)
            setMethod(method)
            addHeaders(headers)
            addHttpParams(params)
            body?.apply {
                setBody(this)
            }
        }
        return request?.execute()
    }

    fun onFail(onError: (IRequest<T>, Throwable) -> Unit) {
        this._fail = onError
    }

    fun onSuccess(onSuccess: (T) -> Unit) {
        this._success = onSuccess
    }
}
