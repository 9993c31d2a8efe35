/*
 * Resolves the current process name. A value already stored in RuntimeInfo.sProcessName comes
 * first, then the first line of /proc/<pid>/cmdline, then a search of ActivityManager's running
 * processes for this pid.
 */
package tv.athena.util

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import java.io.BufferedReader
import java.io.File
import java.io.FileReader

/**
 *
 *该类主要用于获取当前进程的相关信息
 *
 */
object ProcessorUtils {
    /**
     * 根据PID打开进程文件，由该文件获取进程名信息
     *
     * @return 进程名称
     */
    private fun getProcessNameFromProc(): String? {
        try {
            val pid = Process.myPid()
            val file = File("/proc/$pid/cmdline")
            //创建一个文件对象，用于获取该PID对应进程的/proc/id/cmdline文件信息
            val mBufferedReader = BufferedReader(FileReader(file))
            // Trimming characters <= ' ' strips the trailing NUL bytes that separate cmdline
            // arguments. A null line throws here and falls through to the ActivityManager path.
            val str = mBufferedReader.readLine().trim { it <= ' ' }
            mBufferedReader.close()
            return str
        } catch (e: Exception) {
            //如果读取文件发生异常，则换一个方式获取进程信息
            val context: Context = RuntimeInfo.getSAppContext()
            val am = context.getSystemService(Context.ACTIVITY_SERVICE)
            if (am is ActivityManager) {
                // A null process list, or no entry with this pid, yields null.
                val processes = am.runningAppProcesses ?: return null
                for (procInfo in processes) {
                    if (procInfo.pid == Process.myPid()) {
                        return procInfo.processName
                    }
                }
                return null
            }
            return null
        }
    }

    /**
     * 获取当前进程名称
     * 该方法可能存在局限性
     * 1. 如果在context被初始化之前调用，就会出现异常情况，此时可以将进程名提前通过RuntimeInfo的sProcessName变量赋值进来
     *
     * @return 当前进程名称，可能为 null
     */
    fun getMyProcessName(): String? {
        // The /proc lookup is not cached, so it runs again on every call while sProcessName is
        // empty.
        return if (FP.empty(RuntimeInfo.sProcessName)) getProcessNameFromProc() else RuntimeInfo.sProcessName
    }
}
