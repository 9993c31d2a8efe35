/*
 * All posts go through one Handler on the main looper, so tasks run in the order they were posted.
 */
package app.camera.task

import android.os.Handler
import android.os.Looper

/**
 * Runs a task later on the main thread, after the current call has returned.
 */
object DelayedTasks {
    private val handler = Handler(Looper.getMainLooper())

    fun post(task: () -> Unit) {
        handler.post(task)
    }
}
