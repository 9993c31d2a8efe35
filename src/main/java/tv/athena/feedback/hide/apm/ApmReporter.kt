/*
 * Reports how long sending a feedback took, with a result code, to FeedbackImpl.apmReporter;
 * setFeedbackData must run first so the uid and app id in the uri and extra map are filled.
 */
package tv.athena.feedback.hide.apm

import tv.athena.feedback.api.FeedbackData
import tv.athena.feedback.hide.FeedbackImpl
import java.util.Date
import java.util.HashMap

internal object ApmReporter {
    const val SCODE = 50597

    /**
     * 成功发送
     */
    const val FEEDBACK_SUCCESS = "0"
    /**
     * 主动点击取消
     */
    const val FEEDBACK_CANCELED = "1"

    /**
     * 界面退到后台
     */
    const val FEEDBACK_PAUSED = "2"
    private var mUid: String  = ""
    private var mAppId: String  = ""

    /**
     * The extra map always holds "uid" and "feedbackFileSize", both as strings.
     */
    private fun generateMoreInfoMap(fileSize: Long) = hashMapOf(Pair("uid", mUid), Pair("feedbackFileSize", fileSize.toString()))

    /**
     * With appId "a", reportSendFeedback reports uri "a/android/sendFeedback".
     */
    private val mUriHeader
        get() = "${mAppId}/android/"

    /**
     * 记录
     *
     * @param timeConsumption 消耗时间
     */
    private fun report(
        uri: String,
        timeConsumption: Long,
        code: String,
        moreInfoMap: HashMap<String, String>
    ) {
        // Nothing is reported while apmReporter is null.
        FeedbackImpl.apmReporter?.reportReturnCode(SCODE, uri, timeConsumption, code, moreInfoMap)
    }


    /**
     * 发送反馈
     */
    fun reportSendFeedback(startFeedbackTime: Long, code: String, fileSize: Long) {
        // Elapsed milliseconds, so startFeedbackTime must be epoch time in the same form as
        // Date().time.
        val timeConsumption = Date().time - startFeedbackTime

        report(mUriHeader + "sendFeedback", timeConsumption, code, generateMoreInfoMap(fileSize))
    }


    fun setFeedbackData(feedbackData: FeedbackData) {
        mUid = feedbackData.uid
        mAppId = feedbackData.appId
    }

}
