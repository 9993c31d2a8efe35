/*
 * Handles pass-through pushes that ask for user logs. The JSON payload's start_time and end_time,
 * together with the message's title and pushId, go to the app's ReminderListener. Clicks, from the
 * notification bar or an Intent, only log a key-value statistic and are never treated as handled.
 */
package push.style

import android.content.Context
import android.content.Intent
import app.push.constants.NotificationActions
import app.push.delegate.PushDelegate
import app.stats.StatisticsDispatcher
import com.google.gson.JsonParser
import com.melvirex.vfly.bean.PushMessage
import tv.athena.klog.api.KLog

class PushLogCallback : DefaultPushCallback() {

	@JvmField
	val logTag = "PushLogStyle"

	/**
	 * Logs first, then forwards the request; with no delegate or no listener only the log line is
	 * written.
	 */
	private fun reportUserLog(title: String, pushId: Long, startTime: String, endTime: String) {

		KLog.i(logTag, "#主动拉取用户日志#" + title + "#" + pushId, startTime, endTime)
		PushDelegate.getUserLogger()?.onReminder(title, pushId, startTime, endTime)

	}

	/**
	 * 点击通知栏跳转事件
	 */
	override fun onNotificationClicked(msgId: Long, payload: ByteArray?, channelType: String?, context: Context?, payloadLen: Int) {
		// This click path and handleIntent log different values, so the statistic shows which path
		// ran.
		StatisticsDispatcher.getInstance().logKeyValue(NotificationActions.onNotificationClicked, "PushLogStyle 2")
	}

	/**
	 * 透传消息，读取日志的起止时间
	 */
	override fun onPushMessageReceived(msgId: Long, payload: ByteArray?, channelType: String?, context: Context?, extras: MutableMap<String, String>?) {
		if (payload != null) {
			val msgBody = String(payload)
			KLog.i(logTag, "onPushMessageReceived msgBody = $msgBody")

			// Invalid JSON or a body that is not an object gives null, and the message is ignored.
			val payloadJsonObj = try {
				JsonParser().parse(msgBody).asJsonObject
			} catch (e: Exception) {
				null
			}

			payloadJsonObj?.run {
				// Missing keys default to "0".
				val startTime = get("start_time")?.asString ?: "0"
				val endTime = get("end_time")?.asString ?: "0"

				// The same body is parsed again into a PushMessage only to supply title and
				// pushId.
				PushMessage.newBuilder(msgBody).setMsgId(msgId).setChannelType(channelType).build()?.run {
					reportUserLog(title, pushId, startTime, endTime)
				}
			}
		}
	}


	override fun handleIntent(intent: Intent): Boolean {

		StatisticsDispatcher.getInstance().logKeyValue(NotificationActions.onNotificationClicked, "PushLogStyle")

		return false
	}

}
