/*
 * Sends push-message status reports to the ReportService obtained from Axis as report types 1, 2
 * or 3. For a PushMessage, reportPushClick and reportPushShown choose the type and go through
 * reportPushWithType. reportPushWithType resolves the channel id and subscribes on the io
 * scheduler, and results and errors only reach the log. ScreenPushMsg has its own pair of methods,
 * which look the channel up in getAbroadChannelIdMap and send type 2 for a click and 3 for a show.
 * Every public entry point returns early when pushId is not positive. Nothing is sent when Axis
 * returns no service.
 */
package push.report

import android.annotation.SuppressLint
import androidx.core.app.NotificationManagerCompat
import app.push2.getAbroadChannelIdMap
import com.pririvia.push.api.ReportService
import com.pririvia.push.api.bean.PushResponse
import com.melvirex.vfly.bean.PushMessage
import com.melvirex.vfly.bean.ScreenPushMsg
import io.reactivex.rxjava3.schedulers.Schedulers
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo

object PushStatusReporter {

    const val TAG = "reportPushStatus"

    /**
     * 解析 ChannelId，
     * pushMessage.channelId 不大于 0 时，使用约定值
     */
    fun resolveChannelId(pushMessage: PushMessage): Int {
        // A positive channelId on the message wins. For example, channelId 0 with a channelType
        // missing from the map yields -1.
        return if (pushMessage.channelId > 0) {
            pushMessage.channelId
        } else {
            //使用约定值
            getAbroadChannelIdMap()[pushMessage.channelType] ?: -1
        }
    }

    /**
     * 上报推送消息点击
     */
    @SuppressLint("CheckResult")
    fun reportPushClick(pushMessage: PushMessage) {
        if (pushMessage.pushId <= 0) {
            KLog.w(TAG, "reportPushStatus 非法消息id %d", pushMessage.id)
            return
        }

        // reportPushWithType repeats the pushId check, so callers that use it directly are guarded
        // too.
        reportPushWithType(pushMessage, 2)
    }

    /**
     * 上报推送消息展示
     * reportType=3: 收到推送通知，且通知已开启
     * reportType=1: 收到推送通知，但通知没有开启(没有权限)
     */
    @SuppressLint("CheckResult")
    fun reportPushShown(pushMessage: PushMessage) {
        if (pushMessage.pushId <= 0) {
            KLog.w(TAG, "reportPushStatus 非法消息id %d", pushMessage.pushId)
            return
        }

        // 检查通知是否开启
        val notificationsEnabled = NotificationManagerCompat.from(RuntimeInfo.sAppContext).areNotificationsEnabled()

        // Type 3 when the app may post notifications and 1 when they are blocked, read at the
        // moment of this call.
        reportPushWithType(pushMessage, if (notificationsEnabled) 3 else 1)
    }

    /**
     * 上报推送消息
     * @param reportType
     * 1:收到推送通知，但通知没有开启；
     * 2:点击；
     * 3:收到推送通知，且通知已开启;
     */
    @SuppressLint("CheckResult")
    fun reportPushWithType(pushMessage: PushMessage, reportType: Int) {
        if (pushMessage.pushId <= 0) {
            KLog.w(TAG, "reportPushStatus 非法消息id %d", pushMessage.pushId)
            return
        }

        // Null when no ReportService is registered; the ?. chain below then sends nothing.
        val pushMsgApi = Axis.getService(ReportService::class.java)
        // The returned subscription is not kept, which is why CheckResult is suppressed. Work and
        // callbacks both run on Schedulers.io().
        pushMsgApi?.reportPushResult(pushMessage.pushId, resolveChannelId(pushMessage), reportType)
            ?.subscribeOn(Schedulers.io())?.observeOn(Schedulers.io())
            ?.subscribe({
                onPushReported(pushMessage, reportType, it)
            }, {
                onPushReportFailed(it)
            })
    }

    /**
     * Success only logs; the PushResponse content is not inspected.
     */
    private fun onPushReported(pushMessage: PushMessage, reportType: Int, result: PushResponse) {
        KLog.i(
            TAG,
            "reportPushMsgToVFly 上报推送消息状态 id=${pushMessage.pushId} reportType=$reportType result=$result"
        )
    }

    /**
     * Errors are logged and dropped, with no retry.
     */
    private fun onPushReportFailed(throwable: Throwable) {
        KLog.e(TAG, "reportPushMsgToVFly 上报推送消息状态失败:$throwable")
    }

    /**
     * 上报闪屏推送消息
     */
    @SuppressLint("CheckResult")
    fun reportScreenPushClick(pushMessage: ScreenPushMsg?) {
        // A null message counts as pushId 0 and is rejected here. Past this check the message is
        // non-null, so the later ?: 0 fallbacks never apply.
        if ((pushMessage?.pushId ?: 0) <= 0) {
            KLog.w(TAG, "reportPushStatus 非法消息id %d", pushMessage?.pushId ?: 0)
            return
        }

        val pushMsgApi = Axis.getService(ReportService::class.java)
        // No channelId on the message is read here, unlike resolveChannelId; an unmapped or null
        // channelType gives -1.
        val channelId = getAbroadChannelIdMap()[pushMessage?.channelType] ?: -1
        // Report type 2 marks a click, the same code reportPushClick sends.
        pushMsgApi?.reportPushResult(
            pushMessage?.pushId ?: 0,
            channelId,
            2
        )?.subscribeOn(Schedulers.io())?.observeOn(Schedulers.io())
            ?.subscribe({
                onScreenPushClickReported(pushMessage, it)
            }, {
                onScreenPushClickFailed(it)
            })
    }

    /**
     * Success only logs the id and the response.
     */
    private fun onScreenPushClickReported(pushMessage: ScreenPushMsg?, result: PushResponse) {
        KLog.i(
            TAG,
            "reportScreenPushClickToVFly 上报推送消息状态 id=${pushMessage?.pushId} reportType=3 result=$result"
        )
    }

    /**
     * The throwable is not included in this log line.
     */
    private fun onScreenPushClickFailed(throwable: Throwable) {
        KLog.e(TAG, "上报推送消息状态失败")
    }

    /**
     * 上报闪屏推送消息
     */
    @SuppressLint("CheckResult")
    fun reportScreenPushShow(pushMessage: ScreenPushMsg?) {
        if ((pushMessage?.pushId ?: 0) <= 0) {
            KLog.w(TAG, "reportPushStatus 非法消息id %d", pushMessage?.pushId ?: 0)
            return
        }

        val pushMsgApi = Axis.getService(ReportService::class.java)
        val channelId = getAbroadChannelIdMap()[pushMessage?.channelType] ?: -1
        // Type 3 is sent without the notification-permission check that reportPushShown makes, so
        // a blocked app still reports 3 here.
        pushMsgApi?.reportPushResult(
            pushMessage?.pushId ?: 0,
            channelId,
            3
        )?.subscribeOn(Schedulers.io())?.observeOn(Schedulers.io())
            ?.subscribe({
                onScreenPushShowReported(pushMessage, it)
            }, {
                onScreenPushShowFailed(it)
            })
    }

    /**
     * Success only logs the id and the response.
     */
    private fun onScreenPushShowReported(pushMessage: ScreenPushMsg?, result: PushResponse) {
        KLog.i(
            TAG,
            "reportScreenPushShowToVFly 上报推送消息状态 id=${pushMessage?.pushId} reportType=3 result=$result"
        )
    }

    /**
     * The throwable is not included in this log line.
     */
    private fun onScreenPushShowFailed(throwable: Throwable) {
        KLog.e(TAG, "xyz 上报推送消息状态失败")
    }
}
