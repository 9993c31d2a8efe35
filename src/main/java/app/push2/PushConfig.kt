/*
 * Supplies the push configuration through PushCallback2. Most helper getters build their object on
 * the first call and return that cached instance afterwards, while the flags, icons and cache path
 * are fixed or read fresh. The companion PushSettings stores the registration type and custom host
 * in PreferenceUtil. getRegType and getCustomHost read those values on every call, so anything
 * written through PushSettings takes effect at the next read.
 */
package app.push2

import android.content.Context
import app.file.PreferenceUtil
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
import com.pririvia.push.R
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo

class PushConfig : PushCallback2 {

    /**
     * Each nullable helper field is filled by the first call to its getter and reused afterwards;
     * nothing in this class resets it.
     */
    private var actionJumper: PushCallback? = null
    private var appInfo: AppInfoProvider? = null
    private var reminderListener: ReminderListener? = null
    private var fileProvider: MaterialFileCache? = null
    private var messageDispatcher: PushMessageHandler? = null
    private var tokenReporter: TokenReporter? = null
    private var channelKeys: ChannelKeyProvider? = null
    private var userProfileProvider: UserInfo? = null
    private var notificationProcessor: NotificationProcessor? = null
    private val enableOptimizeKey: String = "pushEnableOptimize"

    override fun getRegType(): Int {
        // The stored value defaults to 1 when unset, and only a negative stored value is replaced,
        // by 2. For example, a stored -1 gives 2, an empty store gives 1 and a stored 3 gives 3.
        var regType = PushSettings.regType
        if (regType < 0) {
            regType = 2
        }
        KLog.i("VFlyPushConfig", "getRegType:" + regType)

        return regType
    }

    override fun getExtraConfig(): String? = null

    override fun getAppInfo(): AppInfoProvider? {
        if (appInfo == null) {
            appInfo = PushAppInfo()
        }
        return appInfo
    }

    override fun getTokenReporter(): TokenReporter? {
        if (tokenReporter == null) {
            tokenReporter = PushTokenReporter()
        }
        return tokenReporter
    }

    override fun getReminderListener(): ReminderListener? {
        if (reminderListener == null) {
            reminderListener = EmptyReminderListener()
        }
        return reminderListener
    }

    /**
     * Absolute path of the application's cache directory, read again on each call.
     */
    override fun getCachePath(): String?  {
        return RuntimeInfo.getSAppContext().cacheDir.absolutePath
    }

    override fun getActionJumper(): PushCallback? {
        if (actionJumper == null) {
            actionJumper = PushActionJumper()
        }
        return actionJumper
    }

    override fun getUserProfileProvider(): UserInfo? {
        if (userProfileProvider == null) {
            userProfileProvider = SimpleUserProfileProvider()
        }
        return userProfileProvider
    }

    override fun getMessageDispatcher(): PushMessageHandler? {
        if (messageDispatcher == null) {
            messageDispatcher = PushMessageDispatcher()
        }
        return messageDispatcher
    }

    override fun getFileProvider(): MaterialFileCache? {
        if (fileProvider == null) {
            fileProvider = EmptyFileListProvider()
        }
        return fileProvider
    }

    override fun getChannelKeys(): ChannelKeyProvider? {
        if (channelKeys == null) {
            channelKeys = PushChannelKeys()
        }
        return channelKeys
    }

    override fun isDebugMode(): Boolean {
        return false
    }

    override fun getContext(): Context? {
        return RuntimeInfo.getSAppContext()
    }

    /**
     * The app id comes from a string resource, unlike PushChannelKeys.getAppId, which returns a
     * literal.
     */
    override fun getAppId(): String {
        return RuntimeInfo.getSAppContext().getString(R.string.efox_push_appid)
    }


    override fun getLauncherIcon(): Int {
        // push_ic_launcher
        return R.drawable.push_ic_launcher
    }

    override fun getNotificationLogo(): Int {
        //notification_logo
        return R.drawable.notification_logo
    }

    /**
     * The default icon reuses the same launcher drawable as getLauncherIcon.
     */
    override fun getDefaultIcon(): Int {
        return R.drawable.push_ic_launcher
    }

    override fun getNotificationProcessor(): NotificationProcessor? {
        if (notificationProcessor == null) {
            notificationProcessor = DefaultNotificationProcessor()
        }
        return notificationProcessor
    }

    override fun getCustomHost(): String? {
        // Reads the stored custom host; when none was set, the fallback string passed to
        // PreferenceUtil is returned instead.
        return readCustomHost()
    }

    /**
     * Push is always reported as enabled, while the feature flag and debug mode stay off.
     */
    override fun isPushEnabled(): Boolean {
        return true
    }


    override fun isFeatureEnabled(): Boolean {
        return false
    }



    /**
     * The companion is named PushSettings. Its private readers are reached from PushConfig's
     * overrides, and its public setters let callers change stored settings.
     */
    companion object PushSettings {

        private const val CUSTOM_HOST_KEY = "custom_host"

        private const val REG_TYPE_KEY = "reg_type"

        /**
         * Writes under custom_host; getCustomHost sees the new value on its next call.
         */
        fun setCustomHost(customHost: String) {
            PreferenceUtil.putStringByKey(CUSTOM_HOST_KEY, customHost)
        }

        private fun readCustomHost(): String? {
            return PreferenceUtil.getStringByKey(CUSTOM_HOST_KEY, "push-host.example")
        }

         /**
          * The setter persists the value under reg_type. The getter logs and then returns the
          * stored value, defaulting to 1, and reads preferences twice per access.
          */
         var regType: Int
            set(regType) {
                PreferenceUtil.putIntKey(REG_TYPE_KEY, regType)
            }
            get() {
                KLog.i("getPushRegType", "getRegType:" + PreferenceUtil.getIntByKey(REG_TYPE_KEY, 1))
                return readRegType()
            }

        private fun readRegType(): Int {
            return PreferenceUtil.getIntByKey(REG_TYPE_KEY, 1)
        }
    }


}
