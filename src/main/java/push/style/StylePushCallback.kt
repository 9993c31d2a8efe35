/*
 * Handles custom-style pushes whose jump target is a skip link. An Intent click reads the link,
 * title, desc and pushId from the JSON payload, reports show, shown, click and received events,
 * removes the notification and forwards the link to the app's PushCallback. Notification-bar
 * clicks forward the message's yyPushSkipLink and report received. Arrivals report shown, and
 * pass-through messages are ignored.
 */
package push.style

import android.content.Context
import android.content.Intent
import app.push.delegate.PushDelegate
import app.push.notification.PushNotificationHelper
import app.push.notification.PushReporter2
import com.google.gson.JsonParser
import com.melvirex.vfly.bean.PushMessage
import com.yy.pushsvc.BasePush
import tv.athena.klog.api.KLog

/**
 * 自定义样式推送
 */
class StylePushCallback : DefaultPushCallback() {

	@JvmField
	val logTag = "EFoxStyle"

	/**
	 * 点击自定义栏，跳转
	 *
	 * @param intent 传递过来的点击数据
	 * @return 返回true，代表外部处理了推送消息
	 */
	override fun handleIntent(intent: Intent): Boolean {
		val payload = intent.getStringExtra("payload")
		// A missing msgid parses as 0; text that is not a number, such as "abc", throws
		// NumberFormatException and also gives 0.
		val msgId = try {
			val idText = intent.getStringExtra("msgid") ?: "0"
			idText.toLong()
		} catch (e: Exception) {
			e.printStackTrace()
			0L
		}

		// 业务相关信息
		var payloadJson = try {
			JsonParser().parse(payload).asJsonObject
		} catch (e: Exception) {
			null
		}

		// Absent fields, or a payload that failed to parse, leave pushId at 0 and action, title
		// and desc null.
		var pushId: Long = payloadJson?.get("pushId")?.asLong ?: 0
		// 点击跳转地址
		var action = payloadJson?.get("yypushskiplink")?.asString
		// 标题
		var title = payloadJson?.get("title")?.asString
		var desc = payloadJson?.get("desc")?.asString

		var msg = PushMessage.newBuilder(payload).setAction(action).setTitle(title).setDesc(desc).setPushId(pushId).setMsgId(msgId).build()

		// Show and shown are reported and the notification is removed before the action check, so
		// a click without a link returns false only after these steps.
		PushReporter2.reportEfoxShow(msg)

		PushReporter2.reportPushShown(msg)
		// 清除通知栏
		BasePush.getInstance().removeNotification(intent)

		// Returning false leaves handling to the caller.
		if (action == null) {
			return false
		}

		// 点击跳转地址
		PushDelegate.getPushCallback()?.handleAction(PushNotificationHelper.appendPushActionTag(PushNotificationHelper.appendPushActionTag(action)))

		// Efox 点击
		PushReporter2.reportEfoxClick(msg)
		// 点击
		PushReporter2.reportPushReceived(msg)

		return true
	}

	/**
	 * 点击通知栏跳转事件
	 */
	override fun onNotificationClicked(msgId: Long, payload: ByteArray?, channelType: String?, context: Context?, payloadLen: Int) {
		if (payload != null) {
			val msgBody = String(payload)
			val msg = PushMessage.newBuilder(msgBody).setMsgId(msgId).setChannelType(channelType).build()

			// msg may be null, so the log uses a safe call.
			KLog.i(logTag, "yypushSkiplink:${msg?.yyPushSkipLink}")

			if (msg != null) {
				// Only a non-null skip link triggers the jump; msg.action is not read here.
				msg.yyPushSkipLink?.run {
					KLog.i(logTag, "onNotificationClicked channel=%s action=%s", channelType, this)
					PushDelegate.getPushCallback()?.handleAction(PushNotificationHelper.appendPushActionTag(this))

					PushReporter2.reportPushReceived(msg)
				}
			}
			KLog.i(logTag, "msgBody = $msgBody")
		}
	}

	/**
	 * An arrival only reports the message as shown and logs it, with no jump.
	 */
	override fun onNotificationArrived(msgId: Long, payload: ByteArray?, channelType: String?, context: Context?, payloadLen: Int) {
		if (payload != null) {
			val msgBody = String(payload)
			val msg = PushMessage.newBuilder(msgBody).setMsgId(msgId).setChannelType(channelType).build()
			KLog.i(logTag, "yypushSkiplink:${msg?.yyPushSkipLink}")
			PushReporter2.reportPushShown(msg)
			KLog.i(logTag, "msgBody = $msgBody")

		}
	}

	/**
	 * 处理透传数据（非通知栏消息）
	 * @param msgID 消息ID
	 * @param payload 消息内容
	 * @param channelType 消息渠道
	 * @param context 环境
	 */
	override fun onPushMessageReceived(msgID: Long, payload: ByteArray?, channelType: String?, context: Context?, extra: MutableMap<String, String>?) {
	}
}
