/*
 * Runs a per-second countdown on the main looper and reports start, ticks and finish to one
 * listener. setSeconds cancels pending ticks and sets the count, and start posts a runnable that
 * reschedules itself. getDeadline and cancelCallbacks stop it, and release also drops the
 * listener.
 */
package app.person.film

import android.os.Handler
import android.os.Looper
import com.pririvia.camera.netcenter.api.bean.req.SmsCodeType

class SmsCountdown {

    companion object {
        const val NO_COUNTDOWN_MS = -1000L
    }
    private var secondsLeft = 0
    private val handler = Handler(Looper.getMainLooper())
    private var listener: CountdownListener? = null

    // 停止计时并返回倒计时结束的时间戳，无剩余秒数时返回 NO_COUNTDOWN_MS
    fun getDeadline(): Long {
        cancelCallbacks()
        // Stops any pending ticks, so calling this ends the countdown. With 30 seconds left it
        // returns now plus 30000 ms.
        return if (secondsLeft < 1) NO_COUNTDOWN_MS
        else System.currentTimeMillis() + secondsLeft * 1000L
    }

    fun release() {
        handler.removeCallbacksAndMessages(null)
        listener = null
    }

    fun setSeconds(seconds: Int) {
        cancelCallbacks()
        secondsLeft = seconds
    }

    fun setListener(listener: CountdownListener) {
        this.listener = listener
    }

    fun start() {
        listener?.onStart()
        val countdownRunnable: Runnable = object : Runnable {
            override fun run() {
                // With setSeconds(2), ticks 2, 1 and 0 arrive one second apart. Then, 500 ms
                // later, the count is -1 and onFinish fires without reposting. A negative starting
                // value finishes on the first run.
                if (secondsLeft < 0) {
                    listener?.onFinish()
                } else {
                    listener?.onTick(secondsLeft)
                    if (secondsLeft > 0) {
                        handler.postDelayed(this, 1000L)
                    } else if (secondsLeft == 0) {
                        handler.postDelayed(this, 500L)
                    }
                    // Decremented after rescheduling, so the posted run sees the new value.
                    secondsLeft--
                }
            }
        }
        handler.post(countdownRunnable)
    }

    fun cancelCallbacks() {
        handler.removeCallbacksAndMessages(null)
    }

     interface CountdownListener {
        fun onStart()
        fun onTick(seconds: Int)
        fun onFinish()
    }

     data class DelayInfo(val phone: String, val type: SmsCodeType, val timestamp: Long)
}
