/*
 * Provides request adapters for service methods that return a Deferred (aliased a1). get checks
 * the declared return type: Deferred of an IResponse type gets ResponseCallAdapter, which
 * completes with the whole response, and any other Deferred gets BodyCallAdapter, which completes
 * with only the result. Both adapters enqueue the request at once and cancel it if the Deferred is
 * cancelled.
 */
package tv.athena.http

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred as a1

import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.http.api.RequestAdapter
import tv.athena.http.api.callback.ICallback
import tv.athena.util.ClazzTypeUtils

/**
 * The constructor is private, so instances come only from create.
 */
class CoroutineCallAdapterFactory private constructor() : RequestAdapter.Factory() {

    companion object {
        @JvmName("create")
        @JvmStatic
        fun create() = CoroutineCallAdapterFactory()
    }

    override fun get(
        returnType: Type,
        annotations: Array<out Annotation>,
        httpService: IHttpService
    ): RequestAdapter<*, *>? {

        // Compares raw classes exactly and returns null for any return type whose raw class is not
        // Deferred.
        @Suppress("RemoveRedundantQualifierName")
        if (a1::class.java != ClazzTypeUtils.getRawType(returnType)) {
            return null;
        }

        if (returnType !is ParameterizedType) {
            throw IllegalStateException(
                "Deferred return type must be parameterized " + "as Deferred<Foo> or Deferred<out Foo>"
            );
        }

        // Takes the upper bound of the first type argument, so both Deferred<Foo> and Deferred<out
        // Foo> give Foo.
        val responseType = ClazzTypeUtils.getParameterUpperBound(0, returnType)

        // This branch is taken when the raw response class is IResponse or a supertype of it. For
        // example, Deferred<IResponse<User>> gives the body type User.
        if (ClazzTypeUtils.getRawType(responseType).isAssignableFrom(IResponse::class.java)) {
            if (responseType !is ParameterizedType) {
                throw IllegalStateException(
                    "Response must be parameterized as Response<Foo> or Response<out Foo>"
                );
            }
            val bodyType = ClazzTypeUtils.getParameterUpperBound(0, responseType)
            return ResponseCallAdapter<Any>(bodyType);
        }

        // A plain body type such as Deferred<User> gets BodyCallAdapter with responseType User.
        return BodyCallAdapter<Any>(responseType);
    }

    class ResponseCallAdapter<T>(private val responseType: Type) : RequestAdapter<T, a1<IResponse<T>>> {

        override fun responseType(): Type {
            return this.responseType;
        }

        override fun adapt(request: IRequest<T>): a1<IResponse<T>> {
            val d = CompletableDeferred<IResponse<T>>()

            // 取消时同时取消请求
            d.invokeOnCompletion {
                // The completion handler runs on every completion, so the isCancelled check means
                // only a cancellation cancels the request, not success or failure.
                if (d.isCancelled) {
                    request.cancel()
                }
            }

            request.enqueue(object : ICallback<T> {

                override fun onFailure(request: IRequest<T>, t: Throwable?) {
                    // A null throwable is replaced with an exception that names the request, so
                    // the Deferred always fails with a cause.
                    d.completeExceptionally(t ?: Exception("http request error $request"))
                }

                override fun onResponse(response: IResponse<T>) {
                    d.complete(response)
                }
            })

            return d!!
        }
    }

    class BodyCallAdapter<T>(private val responseType: Type) : RequestAdapter<T, a1<T>> {

        override fun responseType(): Type {
            return this.responseType;
        }

        override fun adapt(request: IRequest<T>): a1<T> {
            val d = CompletableDeferred<T>()

            // 取消时同时取消请求
            d.invokeOnCompletion {
                // Same as in ResponseCallAdapter: only a cancelled Deferred cancels the underlying
                // request.
                if (d.isCancelled) {
                    request.cancel()
                }
            }

            request.enqueue(object : ICallback<T> {

                override fun onFailure(request: IRequest<T>, t: Throwable?) {
                    d.completeExceptionally(t ?: Exception("http request error $request"))
                }

                override fun onResponse(response: IResponse<T>) {
                    // A response with a null result fails the Deferred instead of completing it
                    // with null.
                    val resultResponse: T? = response.getResult()
                    if (resultResponse != null) {
                        d.complete(resultResponse)
                    } else {
                        d.completeExceptionally(Exception("http response error $response"))
                    }
                }
            })

            return d!!
        }
    }
}
