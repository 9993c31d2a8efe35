package app.push.delegate

import android.content.Context
import com.dralavo.commonutil.system.RuntimeContext
import app.pushsdk.api.PushCallback
import app.pushsdk.api.PushCallback2
import app.pushsdk.api.PushConfig
import app.pushsdk.api.PushDevice
import app.pushsdk.api.PushInfo
import app.pushsdk.api.PushInfoExtra
import app.pushsdk.api.PushMessageHandler
import app.pushsdk.api.PushSettings
import app.pushsdk.api.UserInfo
import app.pushsdk.api.UserLogger

/**
 * push call back 代理，未设置代理时返回默认值
 */
object PushDelegate : PushCallback2 {

	/**
	 * 代理
	 */
	@JvmField
	var delegate: PushCallback2? = null

	/**
	 * Every getter forwards to delegate; with no delegate set, numeric getters return 0, flags
	 * false, getAppId an empty string, and the rest null.
	 */
	override fun getPushPlatform(): Int {
		return delegate?.getPushPlatform() ?: 0
	}

	override fun getPushConfig(): PushConfig? {
		return delegate?.getPushConfig()
	}

	override fun getPushDevice(): PushDevice? {
		return delegate?.getPushDevice()
	}

	override fun getDeviceId(): String? {
		return delegate?.getDeviceId()
	}

	override fun getUserInfo(): UserInfo? {
		return delegate?.getUserInfo()
	}

	override fun getChannel(): String? {
		return delegate?.getChannel()
	}

	override fun getVersionName(): String? {
		return delegate?.getVersionName()
	}

	override fun getContext(): Context? {
		return delegate?.getContext()
	}

	override fun getPushCallback(): PushCallback? {
		return delegate?.getPushCallback()
	}

	override fun isDebug(): Boolean {
		return delegate?.isDebug() ?: false
	}

	/**
	 * Non-null return type, so an unset delegate or a null app id both become "".
	 */
	override fun getAppId(): String = delegate?.getAppId() ?: ""

	override fun getPushInfo(): PushInfo? {
		return delegate?.getPushInfo()
	}

	override fun getNetworkType(): Int {
		return delegate?.getNetworkType() ?: 0
	}

	override fun getUserLogger(): UserLogger? {
		return delegate?.getUserLogger()
	}

	override fun isTestEnv(): Boolean {
		return delegate?.isTestEnv() ?: false
	}

	override fun getNotificationColor(): Int {
		return delegate?.getNotificationColor() ?: 0
	}

	override fun getPushMessageHandler(): PushMessageHandler? {
		return delegate?.getPushMessageHandler()
	}

	override fun isLogEnabled(): Boolean {
		return delegate?.isLogEnabled() ?: false
	}

	override fun getNotificationAccentColor(): Int {
		return delegate?.getNotificationAccentColor() ?: 0
	}

	override fun getPushInfoExtra(): PushInfoExtra? {
		return delegate?.getPushInfoExtra()
	}

	override fun getPushSettings(): PushSettings? {
		return delegate?.getPushSettings()
	}


	/**
	 * RuntimeContext.h receives the callback's context before the delegate is swapped in; passing
	 * null clears the delegate and still calls h with null.
	 */
	fun setDelegate(callback: PushCallback2?) {
		RuntimeContext.h(callback?.getContext())
		delegate = callback
	}
}
