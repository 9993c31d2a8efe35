/*
 * Handles uncaught coroutine exceptions by logging each one at debug level, then reporting it
 * through BuglyHelper.
 */
package com.pririvia.camera.data

import app.camera.util.BuglyHelper
import com.blankj.utilcode.util.LogUtils
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * It is keyed by CoroutineExceptionHandler, so coroutines find it as their context's exception
 * handler.
 */
class CommonExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        LogUtils.d("common error handler receive: ${exception.message}, throwable: $exception")
        BuglyHelper.reportException(exception)
    }
}
