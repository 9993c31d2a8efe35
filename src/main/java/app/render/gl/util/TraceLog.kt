/*
 * Two GL helpers: trace polls glGetError once and logs any code in hex, and queryGlVersion reads
 * reqGlEsVersion from ActivityManager.
 */
package app.render.gl.util

import android.app.ActivityManager
import android.content.Context
import android.opengl.GLES20
import app.log.logSimpleName

object TraceLog {

    /** Logs a pending GL error, with the step it was found after. */
    fun trace(tag: String) {
        // Each glGetError call returns and clears one pending flag, so other errors may stay
        // queued.
        val error = GLES20.glGetError()
        if (error != GLES20.GL_NO_ERROR) {
            logSimpleName("【GL】$tag: error 0x${Integer.toHexString(error)}")
        }
    }

    /** The OpenGL ES version the device supports, e.g. 0x30000 for 3.0; 0 when unknown. */
    fun queryGlVersion(context: Context?): Int {
        // A null context, or a service that is not an ActivityManager, gives 0.
        val am = context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return 0
        return am.deviceConfigurationInfo?.reqGlEsVersion ?: 0
    }
}
