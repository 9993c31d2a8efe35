/*
 * Gives every IntentPushCallback method an empty body and makes handleIntent return false.
 * Subclasses override only the events they need and inherit a no-op, unhandled result for the
 * rest.
 */
package push.style

import android.content.Context
import android.content.Intent
import org.json.JSONArray

open class DefaultPushCallback : IntentPushCallback {
	/**
	 * false leaves the click for other handling.
	 */
	override fun handleIntent(intent: Intent): Boolean {
		return false
	}

	override fun onAppBindRes(code: Int, msg: String?, context: Context?) {

	}

	override fun onAppUnbindRes(code: Int, msg: String?, context: Context?) {

	}

	override fun onNotificationArrived(msgId: Long, payload: ByteArray?, channelType: String?, context: Context?, payloadLen: Int) {

	}

	override fun onNotificationCancel(msgId: Long, payload: ByteArray?, channelType: String?, context: Context?) {

	}

	override fun onNotificationClicked(msgId: Long, payload: ByteArray?, channelType: String?, context: Context?, payloadLen: Int) {

	}

	override fun onPushMessageReceived(msgId: Long, payload: ByteArray?, channelType: String?, context: Context?, extra: MutableMap<String, String>?) {

	}

	override fun onPushUnreadMsgReceived(context: Context?, channel: String?, msgs: JSONArray?) {

	}

	/**
	 * Tokens are dropped unless a subclass overrides this.
	 */
	override fun onTokenReceived(token: String?, tokenBytes: ByteArray?, channelType: Boolean, context: Context?) {

	}


}
