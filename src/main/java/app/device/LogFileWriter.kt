/*
 * Implements the log service by sending LogUtils file output through its own writer, and adds
 * helpers for the log directory, a single log.txt file and merging. configure() points LogUtils at
 * a "log" directory under AppCacheFileUtils.j("temp"), sets the prefix and retention, and installs
 * writeLogLine, which removes a bracketed source-location part from each line before appending it.
 * config() returns a builder whose apply() calls configure() before overriding the directory and
 * the KLog level. mergeLogFiles appends every file in the log directory, oldest first, to log.txt
 * in the parent temp directory, and deleteLogFile removes that file.
 */
package app.device

import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.base.util.AppCacheFileUtils
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.nio.charset.Charset
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.KLog

@ServiceRegister(serviceInterface = ILogService::class)
object LogFileWriter : ILogService {

    val instance: LogFileWriter
        get() = this

    /**
     * The log service view of this writer: logPath moves the LogUtils file dir, logLevel sets
     * KLog's level; apply() configures LogUtils with them.
     */
    override fun config(): ILogService.ILogConfig = object : ILogService.ILogConfig {
        // Null means the setter was never called, and apply() then leaves that setting as
        // configure() left it.
        private var path: String? = null
        private var level: Int? = null

        override fun logPath(path: String): ILogService.ILogConfig = apply { this.path = path }

        override fun logLevel(level: Int): ILogService.ILogConfig = apply { this.level = level }

        override fun apply() {
            // This must run first: configure() resets the directory to the default, so calling it
            // after setDir would discard the custom path.
            configure()
            path?.let { LogUtils.getConfig().setDir(it) }
            level?.let { KLog.logLevel = it }
        }
    }

    /**
     * writeLogLine opens, writes and closes the file for every line, so no line waits in a buffer
     * here.
     */
    override fun flush() {
    }

    override fun flushBlocking(timeoutMillis: Long) {
        // The timeout is not used, because flush() has nothing to wait for.
        flush()
    }

    /**
     * The dated files LogUtils wrote into the log directory.
     */
    override fun fileLogList(): Array<File>? {
        val dir = getLogDirPath()
        // An empty path means the directory could not be created, so null is returned instead of
        // listing a path built from an empty string.
        if (dir.isEmpty()) return null
        // The filter keeps regular files only; listFiles itself returns null when the path is not
        // a readable directory.
        return File(dir).listFiles { f -> f.isFile }
    }

    fun deleteLogFile() {
        val file = File(getLogFilePath())
        if (file.exists()) {
            file.delete()
        }
    }

    fun getLogDirPath(): String {
        // The directory is created on demand, together with any missing parents.
        val logDirPath = File(AppCacheFileUtils.j("temp"), "log")
        if (!logDirPath.exists()) {
            if (!logDirPath.mkdirs()) {
                return ""
            }
        }
        return logDirPath.absolutePath
    }

    fun getLogFilePath(): String {
        val logFilePath = AppCacheFileUtils.j("temp")
        if (logFilePath == null || !logFilePath.exists()) {
            if (!logFilePath!!.mkdir()) {
                return ""
            }
        }
        // log.txt sits in the temp directory beside the log directory, not inside it, so neither
        // fileLogList nor mergeLogFiles ever picks up the merged file as a source.
        val path = logFilePath.absolutePath + File.separator + "log.txt"
        val file = File(path)
        if (!file.exists()) {
            return try {
                file.createNewFile()
                path
            } catch (e: Exception) {
                ""
            }
        }
        return path
    }

    fun configure() {
        LogUtils.getConfig().apply {
            setDir(getLogDirPath())
            setFilePrefix("fimo")
            // LogUtils deletes its dated files once they are older than 15 days.
            setSaveDays(15)
            setLog2FileSwitch(true)
            setBorderSwitch(false)
            // The regex is built once and reused for every line; for example "D [main(App.kt:10)]:
            // hi" becomes "D: hi".
            val matcherInfoRegex = " \\[.+\\(.+\\)\\]:".toRegex()
            setFileWriter { path, content ->
                writeLogLine(matcherInfoRegex, path, content)
            }
        }
    }

    private fun writeLogLine(
        matcherInfoRegex: Regex,
        path: String,
        content: String
    ) {
        // Each call appends in UTF-8 to the file LogUtils chose; on an IOException the stack trace
        // is printed and that line is lost.
        try {
            val output =
                BufferedWriter(
                    OutputStreamWriter(
                        FileOutputStream(
                            path, true
                        ), "UTF-8"
                    )
                )
            output.use {
                it.write(matcherInfoRegex.replace(content, ":"))
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    fun mergeLogFiles() {
        val logFilePath = File(getLogFilePath())
        val logDirPath = File(getLogDirPath())
        logDirPath.listFiles()?.let { files ->
            if (!logDirPath.exists()) return
            // Ascending modification time puts the oldest content first in log.txt.
            files.sortWith(Comparator { file, newFile -> compareByModified(file, newFile) })
            // The stream opens in append mode, so each merge adds the whole directory again after
            // whatever log.txt already holds.
            FileOutputStream(logFilePath, true).use { fos ->
                OutputStreamWriter(fos, Charset.forName("utf-8")).use { oos ->
                    BufferedWriter(oos).use { bw ->
                        val buffer = CharArray(8192)
                        files.forEach { logFile ->
                            FileInputStream(logFile).use { input ->
                                InputStreamReader(input).use { isr ->
                                    BufferedReader(isr).use { br ->
                                        var len = br.read(buffer)
                                        while (len != -1) {
                                            bw.write(buffer, 0, len)
                                            len = br.read(buffer)
                                        }
                                        // A newline after each file keeps the last line of one
                                        // file apart from the first line of the next.
                                        bw.write("\n")
                                    }
                                }
                            }
                        }

                    }
                }
                fos.flush()
            }
        }
    }

    private fun compareByModified(file: File, newFile: File): Int {
        // Only the sign of the Long difference is returned. Converting the difference to Int could
        // flip or lose that sign: a gap of 2^32 ms would truncate to 0.
        val diff = file.lastModified() - newFile.lastModified()
        return when {
            diff > 0 -> 1
            diff == 0L -> 0
            else -> -1
        }
    }
}
