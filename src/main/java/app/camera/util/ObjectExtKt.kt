/*
 * Extension helpers on Any: a resource id lookup in the app package, a TAG taken from the
 * receiver's runtime simple class name, and log functions that all forward to logImpl, whose empty
 * body drops them.
 */
package app.camera.util

import com.pririvia.camera.base.app.RuntimeContext

/**
 * 获取资源 Id
 */
fun Any.getResourceId(name: String, defType: String): Int {
    val context = RuntimeContext.getAppContext()
    // getIdentifier returns 0 when no resource matches both name and type.
    return context.resources.getIdentifier(name, defType, context.packageName)
}

val Any.TAG
    get(): String {
        return this::class.java.simpleName
    }

// 不输出日志
private fun Any.logImpl(tag: String, msg: String? = null, th: Throwable? = null) {
}

fun Any.logDebug(msg: String) {
    logImpl(TAG, msg)
}

fun Any.logWarning(msg: String) {
    logImpl(TAG, msg)
}

fun Any.logInfo(msg: String) {
    logImpl(TAG, msg)
}

/**
 * 错误日志
 */
fun Any.logError(th: Throwable) {
    logImpl(TAG, th.message, th)
}
