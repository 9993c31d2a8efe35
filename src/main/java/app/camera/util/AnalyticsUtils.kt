/*
 * Times code sections in milliseconds: startRecord stores the current time under a flag in a
 * shared map, and endRecord removes that entry and logs the elapsed difference.
 */
package app.camera.util

import com.blankj.utilcode.util.LogUtils

class AnalyticsUtils : Any() {
    companion object {
        val timestamps = mutableMapOf<String, Long>()

        /**
         * 开始记录 flag 对应的耗时
         */
        fun startRecord(flag: String) {
            timestamps[flag] = System.currentTimeMillis()
        }

        /**
         * 结束记录并输出 flag 对应的耗时
         */
        fun endRecord(flag: String) {
            // A flag with no prior start has no entry, so nothing is logged; a start at 1000 ms
            // ended at 1250 ms logs 250.
            timestamps[flag]?.let {
                timestamps.remove(flag)
                LogUtils.i("RecordTimer($flag): ${System.currentTimeMillis() - it}")
            }
        }
    }
}
