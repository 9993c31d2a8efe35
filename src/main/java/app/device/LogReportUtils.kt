/*
 * Sends a user's feedback message, with one log file and an image path, to a feedback service, and
 * picks out log files whose time falls inside a window. sendFeedbackLog builds a FeedbackData
 * request from a stored user id, the device guid and the market channel, chooses the upload URL,
 * and passes the request to the IFeedbackService found through Axis. When the service reports
 * completion, the log file is removed through LogFileWriter. listLogFilesBetween takes the log
 * service's files and keeps those accepted by isLogFileInRange, which gets each file's time from
 * parseLogCreateTime. Services are looked up on every call; a missing one means nothing is sent,
 * or an empty list is returned.
 */
package app.device

import android.text.TextUtils
import common.util.DeviceIdUtils
import app.prefs.SharedPrefsStore
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern
import tv.athena.core.axis.Axis
import tv.athena.feedback.api.FeedbackData
import tv.athena.feedback.api.IFeedbackService
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.KLog
import tv.athena.klog.hide.util.TimeComparator
import tv.athena.util.AppMetaDataUtil
import tv.athena.util.RuntimeInfo
import tv.athena.util.common.TimeUtils

object  LogReportUtils {
    private const val tag = "LogReportUtils"
    /**
     * Every step runs inside one try that catches Throwable, so a non-numeric uid (toLong
     * throwing) or a builder error is only logged and nothing is reported back to the caller.
     */
    fun sendFeedbackLog(feedbackMsg: String,imageFile: File?,logFile: File) {
        try {
            val pathList = ArrayList<File>()
            pathList.add(logFile)
            val filePathList=ArrayList<String>()
            filePathList.add(imageFile.toString())
            val nowTime = System.currentTimeMillis()
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
            val date = Date(nowTime)
            // The window runs from 30 minutes before now to 30 minutes after (1000*60*30 =
            // 1,800,000 ms, within Int range); both ends are only written to the log line and are
            // not attached to the feedback.
            date.time = nowTime - 1000 * 60 * 30
            val startTime = sdf.format(date)
            date.time = nowTime + 1000 * 60 * 30
            val endTime = sdf.format(date)
            KLog.i(tag,"feedbackLog $feedbackMsg" +
                    "startTime $startTime" +
                    "endTime $endTime")
            // The user id comes straight from the shared store under usercenter@id with "0" as the
            // default, not from AppPreferences.userId; a null result skips the whole send.
            val uid = SharedPrefsStore.getString("usercenter@id", "0")
            uid?.let {
                val builder = FeedbackData.Builder(getFeedbackAppId(), uid.toLong(), feedbackMsg)
                        .setGuid(DeviceIdUtils.getGuid())//uuid
                        .setMarketChannel(AppMetaDataUtil.getChannelID(RuntimeInfo.getSAppContext()))//appMarket
                        .setYYId("0")
                        .setImagePathlist(filePathList)//图片的地址
                        .setCustomPathlist(pathList)//日志文件
                        .setFeedbackStatusListener(object : FeedbackData.FeedbackStatusListener {
                            override fun onProgressChange(progress: Int) {
                                KLog.i(tag,"onProgressChange progress=$progress")

                            }

                            override fun onComplete() {
                                KLog.i(tag, "onComplete")
                                // Deletion happens only after the service reports completion, so
                                // after onFailure the log file stays on disk.
                                LogFileWriter.instance.deleteLogFile()
                            }

                            override fun onFailure(failReason: FeedbackData.FeedbackStatusListener.FailReason) {
                                KLog.i(tag,"onFailure failReason=$failReason")

                            }

                        })
                // The system property fimo.api.url (a base URL ending in "/") sends the upload to that server instead.
                builder.setUploadUrl(System.getProperty("fimo.api.url")?.plus("userFeedbackSec") ?: feedbackUploadUrl)
                val feedbackData = builder.create()
                // The service is looked up at call time; when Axis returns null, the built request
                // is dropped without any log line.
                val service = Axis.getService(IFeedbackService::class.java)
                service?.sendNewLogUploadFeedback(feedbackData)//发送反馈日志
            }
        } catch (ex: Throwable) {
            KLog.e(tag, "feedbackLog error", ex)
        }
    }
    const val feedbackUploadUrlKey: String = "feedback_upload_url"

    const val feedbackUploadUrl: String = "https://feedback-upload.example/userFeedbackSec"

    fun getFeedbackAppId(): String {
            return "YOUR_FEEDBACK_APP_ID"
    }

    /**
     * 获取某个时间段内的日志文件
     *
     * @param startTimeString yyyy-MM-dd HH:mm
     * @param endTimeString   yyyy-MM-dd HH:mm
     * @return 两个时间都为空时返回null
     */

    fun listLogFilesBetween(startTimeString: String?, endTimeString: String?): List<File>? {
        // Returns null only when the log service exists and both bounds are empty. It returns an
        // empty list when the service is missing or has no files, and otherwise the matching files
        // in TimeComparator order.
        val logService = Axis.getService(ILogService::class.java)
        val filesUnderRange = ArrayList<File>()

        if (logService != null) {
            if (TextUtils.isEmpty(startTimeString) && TextUtils.isEmpty(endTimeString)) {
                return null
            }
            // flush is called before fileLogList, so the listing is taken after the service has
            // written out whatever it flushes.
            logService.flush()
            val source = logService.fileLogList()
            source?.let { files ->
                if (files.isNotEmpty()) {
                    // The array is sorted in place and files are appended in that order, so the
                    // returned list keeps TimeComparator's ordering.
                    Arrays.sort(files, TimeComparator())

                    for (toTest in files) {
                        if (isLogFileInRange(startTimeString, endTimeString, toTest)) {
                            filesUnderRange.add(toTest)
                        }
                    }
                }
            }
            return filesUnderRange
        }
        return filesUnderRange//logService is null
    }

    /**
     * 是否在时间范围内
     *
     * @param startTimeString        yyyy-MM-dd HH:mm
     * @param endTimeString          yyyy-MM-dd HH:mm
     * @param feedbackUploadLogFile
     */
    fun isLogFileInRange(startTimeString: String?, endTimeString: String?, feedbackUploadLogFile: File?): Boolean {
        // A null file is never in range. Both bounds are inclusive, so a file stamped exactly at
        // the start or end minute matches; bounds are parsed at minute resolution with the same
        // pattern on every call.
        return if (feedbackUploadLogFile == null) {
            false
        } else {
            val startTime = TimeUtils.string2Millis(startTimeString, SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US))
            val endTime = TimeUtils.string2Millis(endTimeString, SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US))
            val createTime = parseLogCreateTime(feedbackUploadLogFile)
            createTime in startTime..endTime
        }
    }

    fun parseLogCreateTime(log: File): Long {
        val HOUR_PATTERN = Pattern.compile("[0-9]{4}_[0-9]{2}_[0-9]{2}_[0-9]{2}")
        // The minute pattern is tried first because the hour pattern also matches the leading part
        // of a minute stamp, which would drop the minutes. For a name ending in
        // yyyy_MM_dd_HH_mm.txt the minute branch applies; for one ending in yyyy_MM_dd_HH.txt only
        // the hour branch matches, and the time becomes the start of that hour.
        val MINUTE_PATTERN = Pattern.compile("[0-9]{4}_[0-9]{2}_[0-9]{2}_[0-9]{2}_[0-9]{2}")

        // The last-modified time is the fallback; a time taken from the name replaces it only when
        // the name contains .txt and a stamp there matches and parses.
        var createTime = log.lastModified()

        try {
            val fileName = log.name
            if (fileName.contains(".txt")) {
                // Only the text before the last .txt is searched; find() allows any prefix ahead
                // of the stamp, and the first match wins.
                val time = fileName.substring(0, log.name.lastIndexOf(".txt"))
                val minuteM = MINUTE_PATTERN.matcher(time)

                if (minuteM.find()) {
                    val s = time.substring(minuteM.start(), minuteM.end())
                    try {
                        // SimpleDateFormat parses in the default time zone and is lenient by
                        // default, so out-of-range fields roll over instead of failing; a
                        // ParseException keeps the fallback.
                        createTime = SimpleDateFormat("yyyy_MM_dd_HH_mm", Locale.US).parse(s).time
                    } catch (e: ParseException) {
                        KLog.e(tag, "parseLogCreateTime minute", e)
                    }
                } else {
                    val hourM = HOUR_PATTERN.matcher(time)
                    if (hourM.find()) {
                        val s = time.substring(hourM.start(), hourM.end())
                        try {
                            createTime = SimpleDateFormat("yyyy_MM_dd_HH", Locale.US).parse(s).time
                        } catch (e: ParseException) {
                            KLog.e(tag, "parseLogCreateTime hour", e)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any other exception, such as one from substring, also leaves the last-modified
            // fallback in place.
            KLog.e(tag, "parseLogCreateTime", e)
        }

        return createTime
    }
}
