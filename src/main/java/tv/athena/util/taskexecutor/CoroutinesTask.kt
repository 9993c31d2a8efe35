/*
 * A builder collects dispatchers and callbacks, and runDelay then launches one coroutine in a
 * shared process-wide scope. That coroutine waits, runs the task on the run dispatcher, and
 * switches context to deliver the outcome. The callback fields are read only when the task has
 * finished, so each run sees whatever was set by then.
 */
package tv.athena.util.taskexecutor

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs [task] in a coroutine on the chosen dispatcher (BG by default), then hands its result to
 * onResponse, or its exception to onError, on their dispatchers (UI by default).
 */
class CoroutinesTask<T>(private val task: CoroutineScope.() -> T?) {

    companion object {
        @JvmField
        val UI: CoroutineDispatcher = Dispatchers.Main

        @JvmField
        val BG: CoroutineDispatcher = Dispatchers.IO

        /**
         * SupervisorJob keeps one task's failure from cancelling the other tasks in the shared
         * scope; nothing here ever cancels the scope.
         */
        private val scope = CoroutineScope(SupervisorJob())
    }

    private var runDispatcher: CoroutineDispatcher = BG
    private var responseDispatcher: CoroutineDispatcher = UI
    private var errorDispatcher: CoroutineDispatcher = UI
    private var response: ((T?) -> Unit)? = null
    private var error: ((Throwable) -> Unit)? = null

    fun runOn(dispatcher: CoroutineDispatcher) = apply { runDispatcher = dispatcher }

    fun responseOn(dispatcher: CoroutineDispatcher) = apply { responseDispatcher = dispatcher }

    fun errorOn(dispatcher: CoroutineDispatcher) = apply { errorDispatcher = dispatcher }

    fun onResponse(callback: (T?) -> Unit) = apply { response = callback }

    fun onError(callback: (Throwable) -> Unit) = apply { error = callback }

    fun run(): Job = runDelay(0L)

    fun runDelay(delayMillis: Int): Job = runDelay(delayMillis.toLong())

    fun runDelay(delayMillis: Long): Job = scope.launch(runDispatcher) {
        // A delay of zero or less skips the wait, so run() starts the task right away.
        if (delayMillis > 0) {
            delay(delayMillis)
        }
        val result = try {
            task()
        } catch (e: Throwable) {
            // Any Throwable from the task, errors included, goes to the error callback and ends
            // the coroutine without a response; with no error callback the throwable is dropped.
            error?.let { withContext(errorDispatcher) { it(e) } }
            return@launch
        }
        // A null result still reaches the response callback; with no response callback the result
        // is dropped.
        response?.let { withContext(responseDispatcher) { it(result) } }
    }
}

/** Builds a CoroutinesTask for [task]; call run() or runDelay() to start it. */
fun <T> heavy(task: CoroutineScope.() -> T?): CoroutinesTask<T> = CoroutinesTask(task)
