/*
 * intercept takes a request of any type parameter, so one interceptor serves every request.
 */
package tv.athena.http.api

/**
 * Sees each request before it is sent; returning false stops it.
 */
interface IRequestInterceptor {
    fun intercept(request: IRequest<*>): Boolean
}
