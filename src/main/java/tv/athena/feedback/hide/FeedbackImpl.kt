/*
 * Keeps process-wide feedback state. init registers a broadcast receiver for three flush-log
 * actions once, and sendNewLogUploadFeedback starts a new LogFlushTask for each request. Only one
 * task is held at a time: a new request logs the old task's id and replaces the reference. The APM
 * reporter is set from outside through FeedbackService.
 */
package tv.athena.feedback.hide

import android.app.Application
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import apm.reporter.sdk.api.core.ApmReporter2
import tv.athena.feedback.api.FeedbackData
import tv.athena.feedback.hide.apm.ApmReporter
import tv.athena.feedback.hide.logflush.FeedbackEventBroadcastreceiver
import tv.athena.feedback.hide.logflush.LogFlushTask
import tv.athena.klog.api.KLog

internal object FeedbackImpl {
    const val TAG = "FeedbackImpl"
    /**
     * 注意：不可作为业务全局变量，可能会内存泄漏
     * 注意：仅限内部使用
     */
    var currentLogFlushTask: LogFlushTask? = null
    var supportMultiProcessLog = false
    var apmReporter: ApmReporter2? = null

    fun init(application: Application) {
        // The flag also works as a once-only guard, so repeated init calls register no extra
        // receivers.
        if (!supportMultiProcessLog) {
            supportMultiProcessLog = true
            registerReceiver(application)
        }
    }

    fun sendNewLogUploadFeedback(feedbackData: FeedbackData) {
        if (currentLogFlushTask != null) {
            KLog.d(TAG, "currentLogFlushTask id ${currentLogFlushTask?.id} is abandoned")
        }
        ApmReporter.setFeedbackData(feedbackData)
        currentLogFlushTask = LogFlushTask(feedbackData)
        currentLogFlushTask?.excute()
    }

    private fun registerReceiver(application: Application) {
        val filter = IntentFilter()
        filter.addAction("FEEDBACK_START_FLUSH_LOG_ACTION")
        filter.addAction("FEEDBACK_RESPONSE_START_FLUSH_LOG_ACTION")
        filter.addAction("FEEDBACK_END_FLUSH_LOG_ACTION")
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from the app itself.
        ContextCompat.registerReceiver(application, FeedbackEventBroadcastreceiver(), filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }
}
