/*
 * Flushes logs before a feedback upload and then starts LogUploadTask at most once. excute flushes
 * this process's log service in the background. Without multi-process support it uploads right
 * after; otherwise it broadcasts a START request, arms a 3 s forced upload and counts itself done.
 * Process names added by onProcessStartFlush and removed by onProcessEndFlush gate the upload:
 * once the list is empty, both pending runnables are replaced by a 500 ms delayed try. Every
 * upload passes through startUpload, which acts only while this task is
 * FeedbackImpl.currentLogFlushTask and then clears it.
 */
package tv.athena.feedback.hide.logflush

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import tv.athena.core.axis.Axis
import tv.athena.feedback.api.FeedbackData
import tv.athena.feedback.hide.FeedbackImpl
import tv.athena.feedback.hide.logflush.FeedbackEventBroadcastreceiver.Companion.EXTRA_FLUSH_TASK_ID
import tv.athena.feedback.hide.logflush.FeedbackEventBroadcastreceiver.Companion.EXTRA_ORIGIN_PROCESS
import tv.athena.feedback.hide.logflush.FeedbackEventBroadcastreceiver.Companion.EXTRA_SEND_PROCESS
import tv.athena.feedback.hide.logflush.FeedbackEventBroadcastreceiver.Companion.FEEDBACK_START_FLUSH_LOG_ACTION
import tv.athena.feedback.hide.logupload.LogUploadTask
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.KLog
import tv.athena.util.ProcessorUtils
import tv.athena.util.RuntimeInfo
import tv.athena.util.taskexecutor.CoroutinesTask
import java.util.LinkedList

internal class LogFlushTask(feedbackData: FeedbackData) {

    companion object {
        const val TAG = "LogFlushTask"
        const val DELAY_TIME = 500L
        const val DELAY_FORCE_TIME = 3000L
    }

    internal var feedbackData = feedbackData

    /**
     * The identity hash serves as the task id carried in broadcasts; the receiver reads a missing
     * id as 0.
     */
    val id = hashCode()

    /**
     * 签发了flush广播的进程名列表,移除的表示已经完成flush
     */
    val processNameList = LinkedList<String>()

    val mainHandler = Handler(Looper.getMainLooper())
    val myProcessName = ProcessorUtils.getMyProcessName()

    /**
     * Set by the forced runnable so a later delayed try does not start a second upload.
     */
    var hasForceUpload = false
    /**
     * 尝试启动日志上传任务的Runnable
     */
    val tryStartUploadRunnable = Runnable {
        // The list is checked again because a process may have started a flush during the 500 ms
        // delay.
        if (processNameList.size == 0 && !hasForceUpload) {
            //只有当前这个进程参与了，直接执行上传逻辑
            startUpload()
        }
    }

    /**
     * 启动日志上传任务的Runnable
     */
    val forceStartUploadRunnable = Runnable {
        KLog.w(TAG, "forceStartUploadRunnable")
        //强制上传日志
        hasForceUpload = true
        startUpload()
    }

    /**
     * 发送强制开始日志flush的广播
     */
    private fun sendStartFlushAction(context: Context) =
            Intent(FEEDBACK_START_FLUSH_LOG_ACTION)
                    .apply {
                        putExtra(EXTRA_SEND_PROCESS, myProcessName)
                        putExtra(EXTRA_ORIGIN_PROCESS, myProcessName)
                        putExtra(EXTRA_FLUSH_TASK_ID, id)
                    }.let(context::sendBroadcast)

    /**
     * 开始执行打包上传任务
     */
    private fun startUpload() {
        val currentLogFlushTask = FeedbackImpl.currentLogFlushTask
        if (currentLogFlushTask != null) {
            KLog.i(TAG, "准备执行打包上传逻辑 this.id: $id${currentLogFlushTask.id}")
            if (id == currentLogFlushTask.id) {
                KLog.i(TAG, "开始执行打包上传逻辑")
                LogUploadTask(feedbackData).excute()
                // Clearing the shared task turns any later startUpload call on this task into a
                // no-op.
                FeedbackImpl.currentLogFlushTask = null
            }
        }
    }

    /**
     * 尝试开始上传日志文件
     */
    private fun tryStartUpload() {
        if (processNameList.size == 0) {
            //所有进程返回了，准备开始上传
            mainHandler.removeCallbacks(tryStartUploadRunnable)
            mainHandler.removeCallbacks(forceStartUploadRunnable)
            // With multi-process on, the force runnable is posted for 3000 ms. When this process's
            // flush ends the list is empty, so the force runnable is removed and upload starts
            // about 500 ms later.
            mainHandler.postDelayed(tryStartUploadRunnable, DELAY_TIME)
        }

    }

    /**
     * 通知日志上传flush任务开始
     */
    fun excute() {
        if (FeedbackImpl.supportMultiProcessLog) {
            //最迟3秒后开始上传
            mainHandler.postDelayed(forceStartUploadRunnable, DELAY_FORCE_TIME)
            val context = RuntimeInfo.sAppContext
            sendStartFlushAction(context)
        }

        //最后一刻flush刚进程日志缓存
        val flushFun: CoroutineScope.() -> Unit = {
            KLog.w(TAG, "反馈前的最后一条日志")
            Axis.getService(ILogService::class.java)?.flushBlocking(1000L)
            KLog.w(TAG, "flushBlocking 完成")
        }
        CoroutinesTask(flushFun)
                .responseOn(CoroutinesTask.UI)
                .onResponse {
                    KLog.w(TAG, "supportMultiProcessLog ${FeedbackImpl.supportMultiProcessLog}")
                    // The flag is read again here, so its value when the flush finishes decides
                    // the path.
                    if (!FeedbackImpl.supportMultiProcessLog) {
                        //如果没有要求支持多进程，直接进行日志打包上传
                        startUpload()
                    } else {
                        //在此进程计为完成
                        onProcessEndFlush(myProcessName)
                    }

                }
                .run()
    }

    /**
     * 一个进程完成flush
     */
    fun onProcessEndFlush(processName: String?) {
        processName?.let {
            //删除处理了的进程签名
            processNameList.remove(it)
        }
        tryStartUpload()
    }

    /**
     * 一个进程响应了flush请求，开始执行了。启动flush进程计数
     */
    fun onProcessStartFlush(processName: String) {
        // Duplicate names are kept, and LinkedList.remove drops one occurrence per END, so each
        // START response needs its own END.
        processNameList.add(processName)
    }
}
