/*
 * Handles custom-style pushes in three forms: a click Intent carrying a JSON payload, a
 * notification click with a raw byte payload, and pass-through messages that are turned into a
 * default notification. Each path builds a PushMessage and reports it through PushReporter2. For
 * clicks, the action is tagged by PushNotificationHelper.appendPushActionTag and passed to the
 * app's PushCallback from PushDelegate. Arrivals of notifications are ignored.
 */
package push.style

import android.content.Context
import android.content.Intent
import app.push.delegate.PushDelegate
import app.push.notification.PushNotificationHelper
import app.push.notification.PushReporter2
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.melvirex.vfly.bean.PushMessage
import androidx.core.app.NotificationManagerCompat
import android.text.TextUtils
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo

/**
 * EFox 自定义样式推送回调
 */
class CustomStylePushCallback : DefaultPushCallback() {

	@JvmField
	val logTag = "EFoxCustomStyle"

	/**
	 * 点击自定义栏，跳转
	 *
	 * @param intent 传递过来的点击数据
	 * @return 返回true，代表外部处理了推送消息
	 */
	override fun handleIntent(intent: Intent): Boolean {

		// A click Intent with no extras is not handled and falls through to false.
		if (intent.extras != null) {

			val payload = intent.getStringExtra("payload")
			// A missing msgid becomes the string "0" and is stored in the map as it is.
			val msgId = intent.getStringExtra("msgid") ?: "0"

			KLog.i(logTag, "parseNotification msgId=%s", msgId)

			// A null payload or one that is not a JSON object throws inside the try and gives
			// null, so bad input ends as an unhandled click.
			val jsonObj = try {
				JsonParser().parse(payload).asJsonObject
			} catch (e: Exception) {
				null
			}

			if (jsonObj != null) {
				val pairEntryList = PushNotificationHelper.parsePayloadToMap(jsonObj)
				// msgid is set after parsing, so it overrides any msgid key in the payload.
				pairEntryList["msgid"] = msgId
				val msg = PushMessage.newBuilder(pairEntryList).build()

				// Reporting comes before the action check, so a message with no action is still
				// reported while the method returns false.
				if (msg != null) {
					PushReporter2.reportEfoxShow(msg)

					val action = msg.action
					if (!TextUtils.isEmpty(action)) {
						KLog.i(logTag, "onClickNotification channel=%s action=%s", "fcm", PushNotificationHelper.appendPushActionTag(action))
						PushDelegate.getPushCallback()?.handleAction(PushNotificationHelper.appendPushActionTag(action))

						PushReporter2.reportEfoxClick(msg)

						// true tells the caller that the click was consumed here.
						return true
					}
					KLog.w(logTag, "onClickNotification title=%s 跳转地址为空", "fcm")
				}
			}
		}

		return false
	}

	/**
	 * 点击通知栏跳转事件
	 */
	override fun onNotificationClicked(msgId: Long, payload: ByteArray?, channelType: String?, context: Context?, payloadLen: Int) {
		// Without a payload the click is dropped with no log.
		if (payload != null) {
			// Kotlin's String(ByteArray) decodes the bytes as UTF-8.
			val msgBody = String(payload)
			val msg = PushMessage.newBuilder(msgBody).setMsgId(msgId).setChannelType(channelType).build()
			if (msg != null) {
				val action = msg.action
				// Only a null action skips the jump here; an empty action is still passed on,
				// whereas handleIntent uses TextUtils.isEmpty.
				if (action != null) {
					KLog.i(logTag, "onNotificationClicked channel=%s action=%s", channelType, action)
					PushDelegate.getPushCallback()?.handleAction(PushNotificationHelper.appendPushActionTag(action))

					PushReporter2.reportPushReceived(msg)

				}
			}
			KLog.i(logTag, "onNotificationClicked msgBody = $msgBody")
		}
	}

	/**
	 * The empty body means arrivals are neither logged nor reported.
	 */
	override fun onNotificationArrived(msgId: Long, payload: ByteArray?, channelType: String?, context: Context?, payloadLen: Int) {
	}

	/**
	 * 处理透传数据（非通知栏消息）
	 * @param msgID 消息ID
	 * @param payload 消息内容
	 * @param channelType 消息渠道
	 * @param context 环境
	 */
	override fun onPushMessageReceived(msgID: Long, payload: ByteArray?, channelType: String?, context: Context?, extra: MutableMap<String, String>?) {
		if (payload != null) {
			val msgBody = String(payload)
			KLog.i(logTag, "onPushMessageReceived msgBody = $msgBody")
			val msg = PushMessage.newBuilder(msgBody).setMsgId(msgID).setChannelType(channelType).build()
			if (msg != null) {

				// The message counts as shown as soon as it parses, before the code decides
				// whether to post a notification.
				PushReporter2.reportPushShown(msg)

				// 没有action时用extras的json代替
				if (msg.action.isNullOrEmpty()) {
					// If extras is a map such as k to v, the action becomes the JSON text
					// {"k":"v"}.
					msg.action = Gson().toJson(msg.extras)
				}
				// The notification is posted whether or not notifications are enabled; only the
				// show report depends on that.
				if (msg.action != null) {
					// 通知已启用时才上报展示
					if (NotificationManagerCompat.from(RuntimeInfo.sAppContext).areNotificationsEnabled()) {
						PushReporter2.reportEfoxShow(msg)
					}
					PushNotificationHelper.sendDefaultNotification(msg)
				}
			}
		}
	}

}
