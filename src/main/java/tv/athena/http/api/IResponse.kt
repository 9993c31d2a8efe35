/*
 * Read-only view of a finished request; the status code is -1 unless an implementer overrides it.
 */
package tv.athena.http.api

interface IResponse<T> {
    fun getResult(): T?

    fun getStatusCode(): Int = -1

    fun getHeaders(): Map<String, String>

    fun getHeader(key: String): String?

    fun getRequest(): IRequest<T>?
}
