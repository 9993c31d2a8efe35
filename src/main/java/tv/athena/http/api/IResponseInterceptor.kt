/*
 * Called once the request has ended, with the time it took, so it can record timing and errors.
 */
package tv.athena.http.api

/**
 * Sees each finished request with its response (null on failure), its cost in ms and its error.
 */
interface IResponseInterceptor {
    fun intercept(request: IRequest<*>, response: IResponse<*>?, cost: Long, t: Throwable?)
}
