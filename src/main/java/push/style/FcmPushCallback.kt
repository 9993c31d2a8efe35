/*
 * Turns FCM clicks and data messages into PushMessages. A click's Intent extras are flattened into
 * a string map. A data message's extras map gets title, desc and from before a default
 * notification is posted. Clicks with a non-empty action are tagged and forwarded to the app's
 * PushCallback.
 */
package push.style

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import app.push.delegate.PushDelegate
import app.push.notification.PushNotificationHelper
import com.melvirex.vfly.bean.PushMessage
import tv.athena.klog.api.KLog

/**
 * fcm 推送的回调
 */
class FcmPushCallback : DefaultPushCallback() {

	/**
	 * Non-String extras are turned into text, for example an Int 5 becomes "5". Absent keys and
	 * null values give null, and the caller skips them.
	 */
	private fun getExtraAsString(bundle: Bundle, key: String): String? {
		val value = bundle[key] ?: return null
		return (value as? String) ?: value.toString()
	}

	/**
	 * 点击
	 *
	 * @param intent 传递过来的点击数据
	 * @return 返回true，代表外部处理了推送消息
	 */
	override fun handleIntent(intent: Intent): Boolean {
		// Both puts run before extras is read, so the map gets channelId as text ("-1" when
		// absent) and from as "1".
		intent.putExtra("channelId", intent.getIntExtra("channelId", -1))
		intent.putExtra("from", 1)

		val bundle = intent.extras
		if (bundle != null) {

			val data = hashMapOf<String, String>().apply {
				for (key in bundle.keySet()) {
					val `val` = getExtraAsString(bundle, key) ?: continue
					this[key] = `val`
				}
				// Title and desc come from vflyTitle and vflyDesc, replace any title or desc
				// extras, and default to empty.
				this["title"] = intent.getStringExtra("vflyTitle") ?: ""
				this["desc"] = intent.getStringExtra("vflyDesc") ?: ""
			}

			val msg = PushMessage.newBuilder(data).apply {
				setId(0)
				setFrom(1)
				setChannelType("FCM")
			}.build()

			val action = msg.action

			if (!TextUtils.isEmpty(action)) {
				KLog.i("whs", "onClickNotification channel=%s action=%s", "fcm", action)
				PushDelegate.getPushCallback()?.handleAction(PushNotificationHelper.appendPushActionTag(action))
				return true
			} else {
				KLog.w("whs", "onClickNotification title=%s 跳转地址为空", "fcm")
			}
		}
		return false
	}

	override fun onPushMessageReceived(msgId: Long, payload: ByteArray?, channelType: String?, context: Context?, extras: MutableMap<String, String>?) {

		val map = extras
		if (map != null) {
			// Messages without an action key are ignored entirely.
			if (map["action"] == null) {
				return
			}

			// The incoming map is changed in place, so the caller's extras gain these keys.
			map["title"] = map["vflyTitle"] ?: ""
			map["desc"] = map["vflyDesc"] ?: ""
			map["from"] = "2"

			val msg = PushMessage.newBuilder(map).apply {
				setId(0)
				setPushId(0)
				setFrom(2)
			}.build()

			msg?.run {
				PushNotificationHelper.sendDefaultNotification(msg)
			}
		}
	}
}
