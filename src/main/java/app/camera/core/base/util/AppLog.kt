/*
 * log hands the message to writeLog, which writes it at info level through the file logging of
 * LogUtils.
 */
package app.camera.core.base.util

import app.device.LogFileWriter
import com.blankj.utilcode.util.LogUtils

/**
 * Writes a line into the app's log files (the ones LogFileWriter keeps and merges for upload).
 */
object AppLog {

    fun log(writer: LogFileWriter, msg: String) = writeLog(writer, msg)
}

fun writeLog(writer: LogFileWriter, msg: String) {
    LogUtils.file(LogUtils.I, msg)
}
