/*
 * Pairs a log file with its creation time and orders newer entries first: a larger logCreateTime
 * compares as smaller, so sorting puts it ahead.
 */
package tv.athena.feedback.hide

import java.io.File

internal class LogFile(var file: File, internal var logCreateTime: Long) :  Comparable<LogFile> {

    override fun compareTo(logFile: LogFile): Int {
        if (logFile.logCreateTime > this.logCreateTime) {
            return 1
        } else if (logFile.logCreateTime < this.logCreateTime) {
            return -1
        }
        return 0
    }
}
