package push.style

import android.content.Intent
import com.yy.pushsvc.bridge.IPushCallback

/**
 * Click intents are offered to this hook; returning false leaves handling to the caller.
 */
interface IntentPushCallback : IPushCallback {

	/**
	 * 处理推送，若处理了推送，则返回true
	 * @param intent 传递过来的点击数据
	 * @return 返回true，代表外部处理了推送消息
	 */
	fun handleIntent(intent: Intent): Boolean
}
