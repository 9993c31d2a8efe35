/*
 * IRequest.enqueue delivers its outcome here, and the failure cause may be null.
 */
package tv.athena.http.api.callback

import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse

/**
 * Result of an enqueued request: exactly one of the two is called.
 */
interface ICallback<T> {
    fun onFailure(request: IRequest<T>, t: Throwable?)

    fun onResponse(response: IResponse<T>)
}
