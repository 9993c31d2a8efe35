/*
 * Forwards each d and i call to the Logger given to setLogger, dropping calls until one is set.
 */
package app.upload.core

object LogProxy : Logger {

    private var logger: Logger? = null

    fun setLogger(uploadLog: Logger) {
        logger = uploadLog
    }

    override fun d(tag: String, message: String) {
        logger?.d(tag, message)
    }

    override fun i(tag: String, message: String) {
        logger?.i(tag, message)
    }

}
