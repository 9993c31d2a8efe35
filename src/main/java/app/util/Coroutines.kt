/*
 * Builds coroutine scopes on a given dispatcher, with one shared handler that logs uncaught
 * exceptions through Log2. No Job is supplied, so CoroutineScope adds a plain one, and a failing
 * launched coroutine cancels the whole scope and its siblings.
 */
package app.util

import app.log.Log2
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope

private val exceptionHandler = object :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Log2.errorThrowable(exception)
    }
}

fun createScope(dispatcher: CoroutineDispatcher) =
    CoroutineScope(dispatcher + exceptionHandler)
