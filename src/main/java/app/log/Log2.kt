/*
 * Sends info and error logs to a replaceable sink, tagged OFLog by default, and drops them while
 * sink is null.
 */
package app.log

/**
 * 流程日志入口，输出交给 [sink] 处理
 */
object Log2 {

    const val DEFAULT_TAG = "OFLog"

    var sink: LogSink? = null

    fun errorMessage(msg: String?, tag: String = DEFAULT_TAG) {
        error(msg, null, tag)
    }

    fun error(msg: String?, throwable: Throwable?, tag: String = DEFAULT_TAG) {
        sink?.error(tag, msg, throwable)
    }

    /**
     * The throwable's message becomes the text, so a null throwable sends null for both.
     */
    fun errorThrowable(throwable: Throwable?, tag: String = DEFAULT_TAG) {
        error(throwable?.message, throwable, tag)
    }

    fun info(msg: String, tag: String = DEFAULT_TAG) {
        sink?.info(tag, msg)
    }

}
