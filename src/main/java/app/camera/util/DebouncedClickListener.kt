/*
 * Timing uses elapsedRealtime and the time of the last click this instance passed on, so each
 * listener debounces on its own.
 */
package app.camera.util

import android.os.SystemClock
import android.view.View

/**
 * Click listener that passes on one click and drops the ones that follow within INTERVAL ms.
 */
abstract class DebouncedClickListener : View.OnClickListener {

    private var lastClickTime = 0L

    abstract fun onDebouncedClick(view: View?)

    override fun onClick(v: View?) {
        val now = SystemClock.elapsedRealtime()
        // With clicks at 1000, 1300 and 1500 ms, the second is dropped and the third passes,
        // because 500 is not under INTERVAL.
        if (now - lastClickTime < INTERVAL) return
        lastClickTime = now
        onDebouncedClick(v)
    }

    companion object {
        const val INTERVAL = 500L
    }
}
