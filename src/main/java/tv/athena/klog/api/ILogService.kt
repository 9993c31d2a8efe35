/*
 * Callers point the file log at a path and a level through the ILogConfig chain, which ends in
 * apply. They can also push out buffered output and list the log files, for example to upload
 * them.
 */
package tv.athena.klog.api

import java.io.File

/**
 * The file log: where KLog output is written, flushing it, and the files written so far.
 */
interface ILogService {

    interface ILogConfig {
        fun logPath(path: String): ILogConfig

        fun logLevel(level: Int): ILogConfig

        fun apply()
    }

    fun config(): ILogConfig?

    fun flush()

    fun flushBlocking(timeoutMillis: Long)

    fun fileLogList(): Array<File>?
}
