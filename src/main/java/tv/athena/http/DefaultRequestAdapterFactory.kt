/*
 * Handles service methods whose declared return type is an IRequest. It takes the response type
 * from getCallResponseType and returns the request itself, unchanged, as the method's result.
 */
package tv.athena.http

import java.lang.reflect.Type

import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.http.api.RequestAdapter
import tv.athena.util.ClazzTypeUtils

internal class DefaultRequestAdapterFactory : RequestAdapter.Factory() {

    override fun get(
        returnType: Type,
        annotations: Array<out Annotation>,
        httpService: IHttpService
    ): RequestAdapter<*, IRequest<*>>? {

        val rawReturnType = ClazzTypeUtils.getRawType(returnType)
        // Returns null for any return type whose raw class cannot be assigned to IRequest.
        if (!IRequest::class.java.isAssignableFrom(rawReturnType)) {
            return null
        }

        val responseType = ClazzTypeUtils.getCallResponseType(returnType)

        return object : RequestAdapter<Any,IRequest<*>>{
            override fun responseType(): Type = responseType

            override fun adapt(request: IRequest<Any>): IRequest<*> = request
        }
    }
}
