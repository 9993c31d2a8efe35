/*
 * Runs a producer-consumer queue of render tasks. render() wraps effects into a RenderTask and
 * enqueues it, and a RenderThread started in the constructor pulls tasks through takeTask().
 * Results come back through one ResultListener, which forwards them to the success or failure
 * lambda the caller set. Every queue access holds queueLock. stop() wakes any blocked taker so
 * that takeTask() returns null.
 */
package app.render

import android.graphics.Bitmap
import app.effect.config.Effect2
import app.log.logSimpleName
import app.log.logSimpleNameInfo
import app.render.callback.ResultListener
import app.render.model.FilterTask
import app.render.model.RenderTask
import app.render.worker.RenderThread
import java.util.LinkedList

class RenderManager {

    private val taskQueue = LinkedList<RenderTask>()
    private val queueLock = Object()
    @Volatile
    private var stopped: Boolean = false
    private var successCallback: ((Bitmap) -> Unit)? = null
    private var failureCallback: ((Int, String) -> Unit)? = null

    /**
     * Each result goes to the lambda set at the time it arrives, and it is dropped if none is set.
     */
    private val callback = object : ResultListener {
        override fun onBitmapReady(bitmap: Bitmap) {
            logSimpleNameInfo(this, "success: $bitmap[${bitmap.width} x ${bitmap.height}]")
            successCallback?.invoke(bitmap)
        }

        override fun onInfoReady(code: Int, msg: String) {
            logSimpleName(this, "code: $code, failure: $msg")
            failureCallback?.invoke(code, msg)
        }
    }

    /**
     * The thread gets this manager so it can call takeTask().
     */
    private val renderThread = RenderThread(callback, this)

    init {
        Thread(renderThread).start()
    }

    fun setSuccessCallback(callback: (Bitmap) -> Unit) {
        this.successCallback = callback
    }

    fun setFailureCallback(callback: (Int, String) -> Unit) {
        this.failureCallback = callback
    }

    private fun enqueue(task: RenderTask) {
        synchronized(queueLock) {
            taskQueue.offer(task)
            // Wakes a takeTask() that is blocked in wait().
            queueLock.notifyAll()
        }
    }

    fun takeTask(): RenderTask? {
        synchronized(queueLock) {
            // The loop re-checks after every wake-up, so a spurious wake just waits again, and a
            // wake from stop() leaves the loop.
            while (!stopped) {
                if (taskQueue.size > 0) {
                    val task = taskQueue.remove()
                    if (task != null) {
                        logSimpleNameInfo(this, "Obtain a render task. [size: ${taskQueue.size}]")
                        return task
                    }
                    logSimpleNameInfo(this, "Render task is null. Waiting for a new render Task.[Remove]")
                } else {
                    logSimpleNameInfo(this, "Render task is null. Waiting for a new render Task.[Empty]")
                }
                queueLock.wait()
            }
            // Reached only once stopped is true; null tells the caller that no more tasks will
            // come.
            return null
        }
    }


    fun stop() {
        if (!stopped) {
            // Set before taking the lock, so a taker woken by notifyAll sees it and exits the
            // loop.
            stopped = true
            renderThread.stop()
            synchronized(queueLock) {
                // Pending tasks lose their callbacks before they are dropped.
                for (task in taskQueue) task.callback = null
                taskQueue.clear()
                queueLock.notifyAll()
            }
        }
    }

    fun render(filters: List<Effect2>) {
        if (stopped) {
            logSimpleName(this, "Render is stop.")
            return
        }
        val filterTasks = ArrayList<FilterTask>()
        filters.forEach {
            filterTasks.add(FilterTask(it))
        }
        // Tasks built here carry no frame results and no callback.
        enqueue(RenderTask(filterTasks, null, null))
    }
}
