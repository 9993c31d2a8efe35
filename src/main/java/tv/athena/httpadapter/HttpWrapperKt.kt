/*
 * Top-level entry points that create an HttpWrapper, let the init block configure it, then either
 * enqueue it or execute it and return the response. The overloads without resultType fix the
 * result to String.
 */
@file:JvmName("HttpWrapperKt")

package tv.athena.httpadapter

import tv.athena.http.api.IResponse

fun httpEnqueue(init: HttpWrapper<String>.() -> Unit) {
    HttpWrapper<String>().also(init).also {
        it.enqueue(String::class.java)
    }
}


fun httpExecute(init: HttpWrapper<String>.() -> Unit): IResponse<String>? {
    return HttpWrapper<String>().also(init).exclude(String::class.java)
}


fun <M : Any> httpEnqueue(resultType: Class<M>, init: HttpWrapper<M>.() -> Unit) {
    HttpWrapper<M>().also(init).also {
        it.enqueue(resultType)
    }
}


fun <M : Any> httpExecute(resultType: Class<M>, init: HttpWrapper<M>.() -> Unit): IResponse<M>? {
    return HttpWrapper<M>().also(init).exclude(resultType)
}
