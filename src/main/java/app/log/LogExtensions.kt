/*
 * Each extension evaluates the receiver's simple class name, and msg and the throwable are never
 * passed on. The object-first functions delegate to the matching extension.
 */
package app.log

////////////////////////////////////////////////////////////////////////////////////////////////////
/**
 * 对象日志扩展：只取调用对象的类名，不输出内容
 */
fun Any.logSimpleName(msg: String) {
    this::class.java.simpleName
}

fun Any.logSimpleNameWithError(msg: String, e: Throwable) {
    this::class.java.simpleName
}

/**
 * A null message is passed on as an empty string.
 */
fun Any.logSimpleNameError(e: Throwable) {
    logSimpleNameWithError(e.message?:"", e)
}

fun Any.logSimpleNameInfo(msg: String) {
    this::class.java.simpleName
}

fun Any.logSimpleNameDebug(msg: String) {
    this::class.java.simpleName
}
////////////////////////////////////////////////////////////////////////////////////////////////////

/** The same logs for callers that pass the object first. */
@JvmName("logSimpleNameOf")
fun logSimpleName(obj: Any, msg: String) = obj.logSimpleName(msg)

/**
 * An extension with a receiver compiles to the same JVM signature as a top-level function taking
 * that object first, so JvmName keeps the two from clashing.
 */
@JvmName("logSimpleNameInfoOf")
fun logSimpleNameInfo(obj: Any, msg: String) = obj.logSimpleNameInfo(msg)

@JvmName("logSimpleNameWithErrorOf")
fun logSimpleNameWithError(obj: Any, msg: String, e: Throwable) = obj.logSimpleNameWithError(msg, e)
