/*
 * Forwards every PushCallback2 query to a replaceable delegate, and returns fixed fallbacks (0,
 * false, null or an empty app id) while no delegate is set. setDelegate passes the new callback's
 * context to RuntimeContext before it stores the callback. The extra getters further down are
 * other names for the interface methods, so callers reach the same delegate state through either
 * name. Every call reads delegate afresh, so swapping or clearing it takes effect on the next
 * call.
 */
package app.push.delegate

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.dralavo.commonutil.system.RuntimeContext
import app.pushsdk.api.config.AppInfoProvider
import app.pushsdk.api.config.ChannelKeyProvider
import app.pushsdk.api.config.MaterialFileCache
import app.pushsdk.api.config.NotificationProcessor
import app.pushsdk.api.config.PushCallback
import app.pushsdk.api.config.PushCallback2
import app.pushsdk.api.config.PushMessageHandler
import app.pushsdk.api.config.ReminderListener
import app.pushsdk.api.config.TokenReporter
import app.pushsdk.api.config.UserInfo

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
	 * The fallback 0 is also what getPushMode and mode return while no delegate is set.
	 */
	override fun getRegType(): Int {
		return delegate?.getRegType() ?: 0
	}

	override fun getExtraConfig(): String? {
		return delegate?.getExtraConfig()
	}

	override fun getAppInfo(): AppInfoProvider? {
		return delegate?.getAppInfo()
	}

	override fun getTokenReporter(): TokenReporter? {
		return delegate?.getTokenReporter()
	}

	override fun getReminderListener(): ReminderListener? {
		return delegate?.getReminderListener()
	}

	override fun getCachePath(): String? {
		return delegate?.getCachePath()
	}

	override fun getContext(): Context? {
		return delegate?.getContext()
	}

	override fun getActionJumper(): PushCallback? {
		return delegate?.getActionJumper()
	}

	override fun getUserProfileProvider(): UserInfo? {
		return delegate?.getUserProfileProvider()
	}

	override fun getMessageDispatcher(): PushMessageHandler? {
		return delegate?.getMessageDispatcher()
	}

	override fun getFileProvider(): MaterialFileCache? {
		return delegate?.getFileProvider()
	}

	override fun getChannelKeys(): ChannelKeyProvider? {
		return delegate?.getChannelKeys()
	}

	override fun isDebugMode(): Boolean {
		return delegate?.isDebugMode() ?: false
	}

	/**
	 * Without a delegate the app id is the empty string, so callers still receive a non-null
	 * String.
	 */
	override fun getAppId(): String = delegate?.getAppId() ?: ""

	/**
	 * Resource ids fall back to 0, which Android treats as no resource, so callers can test for 0
	 * before using an icon.
	 */
	override fun getLauncherIcon(): Int {
		return delegate?.getLauncherIcon() ?: 0
	}

	override fun getNotificationLogo(): Int {
		return delegate?.getNotificationLogo() ?: 0
	}

	override fun getDefaultIcon(): Int {
		return delegate?.getDefaultIcon() ?: 0
	}

	override fun getNotificationProcessor(): NotificationProcessor? {
		return delegate?.getNotificationProcessor()
	}

	override fun getCustomHost(): String? {
		return delegate?.getCustomHost()
	}

	/**
	 * Both switches read as off while no delegate is set.
	 */
	override fun isPushEnabled(): Boolean {
		return delegate?.isPushEnabled() ?: false
	}

	override fun isFeatureEnabled(): Boolean {
		return delegate?.isFeatureEnabled() ?: false
	}

	/**
	 * The push mode is the registration type: 0 reports events to the push SDK only, 1 to the
	 * app's handlers only, any other value to both.
	 */
	fun getPushMode(): Int = getRegType()

	/**
	 * Recomputed on each read, so it follows changes to the delegate.
	 */
	val mode: Int get() = getPushMode()

	/**
	 * The getters from here down only forward to the interface methods above, so they share the
	 * same fallbacks.
	 */
	fun getLogoRes(): Int = getNotificationLogo()

	fun getPushCallback(): PushCallback? = getActionJumper()

	fun getPushMessageHandler(): PushMessageHandler? = getMessageDispatcher()

	fun getUserProvider(): UserInfo? = getUserProfileProvider()

	fun getMaterialFileCache(): MaterialFileCache? = getFileProvider()

	fun getFallbackCallback(): NotificationProcessor? = getNotificationProcessor()

	fun getUserLogger(): ReminderListener? = getReminderListener()

	/** The active network, or null when there is none or no context. */
	@Suppress("DEPRECATION")
	val status: NetworkInfo?
		get() = (getContext()?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo

	/**
	 * RuntimeContext.initIfNotNull receives the callback's context before the delegate is swapped
	 * in; passing null clears the delegate and leaves the context as it was.
	 */
	fun setDelegate(callback: PushCallback2?) {
		RuntimeContext.initIfNotNull(callback?.getContext())
		// Java code can also write the @JvmField directly, and that skips the RuntimeContext call
		// above.
		delegate = callback
	}
}
