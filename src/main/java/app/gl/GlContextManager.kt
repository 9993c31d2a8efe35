/*
 * Sets up and releases an EGL helper. It records the calling thread's name only if the helper
 * reports itself valid after setup.
 */
package app.gl

import app.gl.egl.EglHelper
import app.log.logSimpleName

class GlContextManager {
    private var threadName: String? = null

    private val egl = EglHelper()

    fun setupEgl(width: Int, height: Int): Boolean {
        val result = egl.setup(width, height)
        // Runs after setup, so the validity check sees the new EGL state.
        setThreadName(Thread.currentThread().name)
        return result
    }

    fun releaseEgl() {
        egl.release()
    }

    private fun setThreadName(name: String) {
        if (!egl.isValid()) {
            logSimpleName("EGL created failure.")
            return
        }
        threadName = name
    }
}
