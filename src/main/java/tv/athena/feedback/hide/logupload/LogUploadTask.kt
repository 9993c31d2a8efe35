/*
 * excute hands run to a new thread, which gathers the file lists, builds the zip, sends it
 * synchronously with OkHttp, and reports timing and size to ApmReporter whether the upload
 * succeeds or fails. Listeners see either CollectLogFail alone, progress 0 then UploadFail, or
 * progress 0, then 100, then onComplete. The OkHttp client is shared across tasks, while each task
 * has its own handler.
 */
package tv.athena.feedback.hide.logupload

import android.os.Handler
import android.os.Looper
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import tv.athena.core.axis.Axis
import tv.athena.feedback.api.FeedbackData
import tv.athena.feedback.api.FeedbackData.FeedbackStatusListener.FailReason
import tv.athena.feedback.hide.apm.ApmReporter
import tv.athena.feedback.hide.common.Util
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo

/**
 * Packs the log files (the log service's files, then the feedback's own and extra files) into one
 * zip and posts it with the feedback text and images, as multipart form data, to the feedback's
 * upload url. The status listener is called on the main thread.
 */
internal class LogUploadTask(private val feedbackData: FeedbackData) {

    companion object {
        const val TAG = "LogUploadTask"
        /**
         * Built on first use and shared by every task, with 15 s to connect and 60 s between
         * reads.
         */
        private val client by lazy {
            OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build()
        }
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    fun excute() {
        // Each call starts a new thread named after TAG, so calling it twice uploads twice.
        Thread({ run() }, TAG).start()
    }

    private fun run() {
        val startTime = System.currentTimeMillis()
        val feedbackDir = File(RuntimeInfo.sAppContext.cacheDir, "feedback")
        val logs = ArrayList<File>()
        // The log service's files come first, then customPathlist and externPathlist; a missing
        // service or a null list simply adds nothing.
        Axis.getService(ILogService::class.java)?.fileLogList()?.let { logs.addAll(it) }
        feedbackData.customPathlist?.let { logs.addAll(it) }
        feedbackData.externPathlist?.let { logs.addAll(it) }
        val zipPath = try {
            LogUploadUtil.collectLogBySize(File(feedbackDir, "unzip").absolutePath, logs.toTypedArray(),
                File(feedbackDir, "upload").absolutePath)
        } catch (e: Exception) {
            KLog.e(TAG, "collect log", e)
            null
        }
        // A thrown exception and a null path from collectLogBySize both end here as
        // CollectLogFail, before any progress is reported.
        if (zipPath == null) {
            KLog.e(TAG, "collect log failed")
            post { it.onFailure(FailReason.CollectLogFail) }
            return
        }
        post { it.onProgressChange(0) }
        val zip = File(zipPath)
        val uploadUrl = feedbackData.uploadUrl
        // The code stays -1 when the failure comes before any response, so the report carries -1
        // instead of an HTTP status.
        var code = "-1"
        try {
            if (uploadUrl.isNullOrEmpty()) throw IllegalStateException("no upload url")
            val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("appId", feedbackData.appId)
                .addFormDataPart("uid", feedbackData.uid)
                .addFormDataPart("guid", feedbackData.guid)
                .addFormDataPart("yyId", feedbackData.yyId)
                .addFormDataPart("marketChannel", feedbackData.marketChannel)
                .addFormDataPart("country", Util.getSysCountry())
                .addFormDataPart("feedbackMsg", feedbackData.feedbackMsg)
                .addFormDataPart("contactInfo", feedbackData.contactInfo)
                .addFormDataPart("contentType", feedbackData.contentType ?: "")
                .addFormDataPart("file", zip.name, zip.asRequestBody("application/zip".toMediaType()))
            // Image paths that are not existing regular files are skipped silently; each remaining
            // file becomes its own image part.
            feedbackData.imagePathlist?.map { File(it) }?.filter { it.isFile }?.forEach {
                body.addFormDataPart("image", it.name, it.asRequestBody("image/*".toMediaType()))
            }
            val request = Request.Builder().url(uploadUrl).post(body.build()).build()
            client.newCall(request).execute().use { response ->
                code = response.code.toString()
                // A non-2xx status is turned into an exception so it takes the same failure path,
                // with code already holding that status.
                if (!response.isSuccessful) throw IllegalStateException("http $code")
            }
            KLog.i(TAG, "upload done $zipPath")
            ApmReporter.reportSendFeedback(startTime, ApmReporter.FEEDBACK_SUCCESS, zip.length())
            post {
                it.onProgressChange(100)
                it.onComplete()
            }
        } catch (e: Exception) {
            KLog.e(TAG, "upload failed", e)
            ApmReporter.reportSendFeedback(startTime, code, zip.length())
            post { it.onFailure(FailReason.UploadFail) }
        } finally {
            // Runs on success and failure alike, so the zip is removed after every upload attempt;
            // the unzip folder is not touched here.
            zip.delete()
        }
    }

    private fun post(call: (FeedbackData.FeedbackStatusListener) -> Unit) {
        // With no listener set, results are dropped; the listener is read on each post, so a
        // listener changed midway gets the later callbacks.
        val listener = feedbackData.statusListener ?: return
        mainHandler.post { call(listener) }
    }
}
