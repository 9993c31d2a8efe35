/*
 * Logs elapsed milliseconds between startTiming and stopTiming calls, using one shared map keyed
 * by the TIMING value's string.
 */
package h.e0.a.a.render.support

import app.log.logSimpleNameInfo
import com.yy.android.ofcamerarender.ofrender.config.Constant

/**
 * 耗时测量工具
 */
object TimingTracker {

    // key 是耗时的类型
    val startTimes: MutableMap<String, Long> = LinkedHashMap()

    /**
     * 开始对某项耗时计时
     */
    fun startTiming(value: Constant.TIMING) {
        // Starting a key again overwrites the earlier start time.
        startTimes[value.value] = System.currentTimeMillis()
    }

    /**
     * 结束对某项耗时计时
     */
    fun stopTiming(value: Constant.TIMING) {
        val startTime = startTimes[value.value]
        if (startTime != null) {
            // Removing the entry means a second stop logs nothing; a stop without a start does
            // nothing.
            startTimes.remove(value.value)
            val elapsed = System.currentTimeMillis() - startTime
            logSimpleNameInfo(this, "【Timing】${value.value}: $elapsed")
        }
    }
}
