/*
 * Forwards debug, info and error messages to LogUtils; TAG is not passed to those calls.
 */
package drag.util

import com.blankj.utilcode.util.LogUtils

/**
 * 日志辅助类
 * 封装LogUtils
 */
object LogHelper {

    const val TAG = "dragLog"

    /**
     * 输出调试日志
     */
    fun logDebug(msg: String) {
        LogUtils.d(msg)
    }

    /**
     * 输出信息日志
     */
    fun logInfo(msg: String) {
        LogUtils.i(msg)
    }

    /**
     * 输出错误日志
     */
    fun logError(msg: String) {
        LogUtils.e(msg)
    }
}
