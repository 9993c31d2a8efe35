/*
 * Handles cross-process log-flush broadcasts for feedback. A START request makes the receiving
 * process send a RESPONSE broadcast, flush its log service, then send an END broadcast. RESPONSE
 * and END are passed to the receiving process's FeedbackImpl.currentLogFlushTask when its id
 * matches the task id extra. Each reply copies the task id, puts the requester's name in
 * EXTRA_ORIGIN_PROCESS and its own name in EXTRA_SEND_PROCESS. onReceive drops broadcasts whose
 * origin is the current process or belongs to another package.
 */
package tv.athena.feedback.hide.logflush

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import tv.athena.core.axis.Axis
import tv.athena.feedback.hide.FeedbackImpl
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.KLog
import tv.athena.util.ProcessorUtils
import tv.athena.util.taskexecutor.CoroutinesTask

class FeedbackEventBroadcastreceiver : BroadcastReceiver() {

    companion object {

        const val TAG = "FeedbackEventBroadcastreceiver"

        const val FEEDBACK_START_FLUSH_LOG_ACTION = "FEEDBACK_START_FLUSH_LOG_ACTION"//请求强制flush日志缓存

        const val FEEDBACK_RESPONSE_START_FLUSH_LOG_ACTION = "FEEDBACK_RESPONSE_START_FLUSH_LOG_ACTION"//已经响应响应了强制flush日志缓存

        const val FEEDBACK_END_FLUSH_LOG_ACTION = "FEEDBACK_END_FLUSH_LOG_ACTION"//已经响应响应了强制flush日志缓存，并且日志缓存已经刷到磁盘完成

        const val EXTRA_SEND_PROCESS = "EXTRA_SEND_PROCESS"

        const val EXTRA_FLUSH_TASK_ID = "EXTRA_FLUSH_TASK_ID"

        const val EXTRA_ORIGIN_PROCESS = "EXTRA_ORIGIN_PROCESS"

    }

    private fun onReceiveEndFlush(receiveIntent: Intent) {
        KLog.d(TAG, "onReceiveEndFlush")
        FeedbackImpl.currentLogFlushTask?.let { er ->
            if (er.id == receiveIntent.getIntExtra(EXTRA_FLUSH_TASK_ID, 0)) {
                val process = receiveIntent.getStringExtra(EXTRA_SEND_PROCESS)
                // The sender's name may be null; onProcessEndFlush then removes nothing but still
                // checks whether upload can start.
                er.onProcessEndFlush(process)
            }
        }

    }

    private fun onReceiveResponseStartFlush(receiveIntent: Intent) {
        KLog.d(TAG, "onReceiveResponseStartFlush")
        FeedbackImpl.currentLogFlushTask?.let { er ->
            if (er.id == receiveIntent.getIntExtra(EXTRA_FLUSH_TASK_ID, 0)) {
                val process = receiveIntent.getStringExtra(EXTRA_SEND_PROCESS)
                er.onProcessStartFlush(process)
            }
        }
    }

    private fun onReceiveStartFlush(context: Context, receiveIntent: Intent) {
        // The RESPONSE broadcast is sent before the flush starts, so it always precedes this
        // process's END broadcast.
        sendResponseStartFlush(context, receiveIntent)
        val flushFun: CoroutineScope.() -> Unit? = {
            Axis.getService(ILogService::class.java)?.flushBlocking(1000L)
        }
        // END is sent on both success and error, so a failed flush still reports completion.
        CoroutinesTask(flushFun).responseOn(CoroutinesTask.UI)
                .errorOn(CoroutinesTask.UI)
                .onError {
                    // 立刻回复发送结束了
                    sendEndFlush(context, receiveIntent)
                }
                .onResponse {
                    sendEndFlush(context, receiveIntent)
                }.run()
    }

    private fun sendEndFlush(context: Context, receiveIntent: Intent) {
        KLog.d(TAG, "sendEndFlush")
        Intent(FEEDBACK_END_FLUSH_LOG_ACTION).apply {
            putExtra(EXTRA_SEND_PROCESS, ProcessorUtils.getMyProcessName())
            putExtra(EXTRA_ORIGIN_PROCESS, receiveIntent.getStringExtra(EXTRA_SEND_PROCESS))
            // The original task id is echoed back so the receiving side can match it against
            // currentLogFlushTask.id.
            putExtra(EXTRA_FLUSH_TASK_ID, receiveIntent.getIntExtra(EXTRA_FLUSH_TASK_ID, 0))
            context.sendBroadcast(this)
        }
    }

    private fun sendResponseStartFlush(context: Context, receiveIntent: Intent) {
        KLog.d(TAG, "sendResponseStartFlush")
        Intent(FEEDBACK_RESPONSE_START_FLUSH_LOG_ACTION).apply {
            putExtra(EXTRA_SEND_PROCESS, ProcessorUtils.getMyProcessName())
            putExtra(EXTRA_ORIGIN_PROCESS, receiveIntent.getStringExtra(EXTRA_SEND_PROCESS))
            putExtra(EXTRA_FLUSH_TASK_ID, receiveIntent.getIntExtra(EXTRA_FLUSH_TASK_ID, 0))
            context.sendBroadcast(this)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        KLog.d(TAG, "onReceive action ${intent.action}")
        KLog.d(TAG, "getMyProcessName ${ProcessorUtils.getMyProcessName()} EXTRA_SEND_PROCESS ${intent.getStringExtra(EXTRA_SEND_PROCESS)}")
        // A broadcast whose origin is this very process is skipped, so a requester does not handle
        // its own START.
        if (ProcessorUtils.getMyProcessName() != intent.getStringExtra(EXTRA_ORIGIN_PROCESS)) {//发送的进程不是发起者，其余进程都处理这个消息
            // Only the part before ':' is compared, so "app" and "app:push" count as the same
            // package while "other:push" does not.
            if (intent.getStringExtra(EXTRA_ORIGIN_PROCESS).split(':')[0] == ProcessorUtils.getMyProcessName()!!.split(':')[0]) {
                //判断是不是同包名下的进程
                when (intent.action) {
                    FEEDBACK_START_FLUSH_LOG_ACTION -> {
                        //请求执行日志flush
                        onReceiveStartFlush(context, intent)
                    }
                    FEEDBACK_RESPONSE_START_FLUSH_LOG_ACTION -> {
                        //收到其他进程的开始响应请求
                        onReceiveResponseStartFlush(intent)
                    }
                    FEEDBACK_END_FLUSH_LOG_ACTION -> {
                        //收到其他进程的进程结束信息
                        onReceiveEndFlush(intent)
                    }
                }
            }
        }
    }
}
