/*
 * Wraps the Bugly CrashReport API behind one initialized flag. initCrashReport must run first;
 * after that, the report, channel and user-id calls forward to CrashReport. Before it, they
 * silently do nothing, while checkInitialized throws instead.
 */
package app.camera.util

import android.content.Context
import android.content.pm.ApplicationInfo
import com.tencent.bugly.crashreport.CrashReport

object BuglyHelper {
    var initialized = false

    fun initCrashReport(context: Context, appId: String) {
        // Debug mode follows the debuggable flag in the app info, so debuggable builds pass true.
        val isDebug = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        CrashReport.initCrashReport(context.applicationContext, appId, isDebug)
        initialized = true
    }

    fun checkInitialized() {
        if (!initialized) throw IllegalStateException("You must init Bugly first!!!")
    }

    fun reportException(throwable: Throwable) {
        if (!initialized) return
        CrashReport.postCatchedException(throwable)
    }

    fun setChannel(context: Context, channel: String) {
        if (!initialized) return
        CrashReport.setAppChannel(context.applicationContext, channel)
    }

    fun setUserId(context: Context, userId: String) {
        if (!initialized) return
        CrashReport.setUserId(context, userId)
    }
}
