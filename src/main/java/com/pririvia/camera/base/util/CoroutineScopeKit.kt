package com.pririvia.camera.base.util

import app.camera.util.BuglyHelper
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.CancellationException

/**
 * Provides some useful coroutine functions.
 *
 * @see [kotlinx.coroutines.CoroutineScope].
 */
object CoroutineScopeKit {
    /**
     * Launches a new coroutine without blocking the current thread and returns a [Deferred]
     * for the future result of this coroutine and handle exceptions.
     *
     * @see [kotlinx.coroutines.CoroutineScope.async].
     *
     * @param [dispatcher] Coroutine context to use.
     * @param [block] The code to launch in a new coroutine.
     */
    fun <T> CoroutineScope.catchAsync(
        dispatcher: CoroutineDispatcher = Dispatchers.Default,
        block: suspend CoroutineScope.() -> T,
    ): Deferred<T?> {
        return async(dispatcher) {
            try {
                block()
            } catch (e: Exception) {
                // CancellationException is swallowed without being reported. Other exceptions are reported, and the
                // result becomes null.
                if (e !is CancellationException) {
                    BuglyHelper.reportException(e)
                }
                // A null result can mean failure or a block that returned null.
                null
            }
        }
    }

    /**
     * Launches a new coroutine without blocking the current thread and handle exceptions.
     *
     * @see [kotlinx.coroutines.CoroutineScope.launch].
     *
     * @param [dispatcher] Coroutine context to use.
     * @param [block] The side-effect only code to launch in a new coroutine.
     */
    fun <T> CoroutineScope.catchLaunch(
        dispatcher: CoroutineDispatcher = Dispatchers.Default,
        block: suspend CoroutineScope.() -> T,
    ): Job {
        return launch(dispatcher) {
            try {
                block()
            } catch (e: Exception) {
                if (e !is CancellationException) {
                    BuglyHelper.reportException(e)
                }
            }
        }
    }

    /**
     * [catchLaunch] on the given scope.
     */
    fun launchOn(scope: CoroutineScope, dispatcher: CoroutineDispatcher, block: suspend CoroutineScope.() -> Unit): Job =
        scope.catchLaunch(dispatcher, block)

    /**
     * [catchAsync] on the given scope, for callers outside a scope receiver.
     */
    fun <T> async(scope: CoroutineScope, dispatcher: CoroutineDispatcher, block: suspend CoroutineScope.() -> T): Deferred<T?> =
        scope.catchAsync(dispatcher, block)

    /**
     * [catchLaunch] on the given scope, for callers outside a scope receiver.
     */
    fun launch(
        scope: CoroutineScope,
        dispatcher: CoroutineDispatcher = Dispatchers.Default,
        block: suspend CoroutineScope.() -> Unit,
    ): Job = scope.catchLaunch(dispatcher, block)
}
