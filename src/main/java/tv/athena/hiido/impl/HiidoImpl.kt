/*
 * Connects the registered statistics service to the HiidoSDK singleton. Reporting calls to the SDK
 * sit inside try/catch blocks that log any Throwable through KLog, so a failed report does not
 * reach the caller. init should run first: it applies the optional test server and SdkConfig,
 * builds an AppInfo from HiidoConfig, initializes the SDK with the app context from RuntimeInfo,
 * and then hands a HiidoProxy wrapping this instance to HiidoUtils. The map-based reportTimesEvent
 * turns its values into a Property and passes it on to _sendStatistic, which logs the event and
 * then sends it.
 */
package tv.athena.hiido.impl

import android.content.Context
import android.text.TextUtils

import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.api.StatisContent
import com.yy.hiidostatis.defs.obj.Property

import statis.sdk.core.api.AppInfo

import tv.athena.annotation.ServiceRegister
import tv.athena.hiido.api.HiidoConfig
import tv.athena.hiido.api.IHiidoService
import tv.athena.hiido.impl.proxy.HiidoProxy
import tv.athena.klog.api.KLog
import tv.athena.util.AppMetaDataUtil
import tv.athena.util.FP
import tv.athena.util.RuntimeInfo
import tv.athena.util.hiido.HiidoUtils

@ServiceRegister(
    serviceInterface = IHiidoService::class
)
class HiidoImpl : IHiidoService {

    val TAG = "HiidoImpl"

    /**
     * Builds the log line and adds the connected properties only when a Property is given, for
     * example "event id: e1 >> label id: l1" when properties is null.
     */
    private fun _getStatisticLog(eventId: String, label: String, properties: Property?): String {
        return if (properties != null) {
            String.format(
                "event id: %s >> label id: %s >> property: %s",
                eventId, label, properties.connectedPropertys
            )
        } else {
            String.format("event id: %s >> label id: %s", eventId, label)
        }
    }

    /**
     * The log line is built inside the try, so an error while formatting is caught and logged just
     * like an SDK failure.
     */
    private fun _sendStatistic(uid: Long, eventId: String, label: String, properties: Property?) {
        try {
            KLog.i(TAG, _getStatisticLog(eventId, label, properties))
            HiidoSDK.getInstance().reportTimesEvent(uid, eventId, label, properties)
        } catch (e: Throwable) {
            KLog.e(TAG, "_sendStatistic", e)
        }
    }

    override val deviceId: String get() {
        return ""
    }

    /**
     * Returns "" when RuntimeInfo has no app context yet or when the SDK throws, so callers must
     * treat "" as "not available".
     */
    override fun getHdid(): String {
        try {
            if (RuntimeInfo.getSAppContext() != null) {
                val hdid = HiidoSDK.getInstance().getOldDeviceId(RuntimeInfo.getSAppContext())
                return hdid
            }
        } catch (e: Throwable) {
            KLog.e(TAG, "getHdid", e)
        }
        return ""
    }

    override fun getHiidoSdk(): HiidoSDK {
        return HiidoSDK.getInstance()
    }

    /**
     * Follows the same rules as getHdid: it returns "" when there is no app context or when the
     * SDK call fails.
     */
    override fun getMac(): String {
        try {
            if (RuntimeInfo.getSAppContext() != null) {
                val mac = HiidoSDK.getInstance().getMac(RuntimeInfo.getSAppContext())
                return mac
            }
        } catch (e: Throwable) {
            KLog.e(TAG, "HiidoSDK getMac ", e)
        }
        return ""
    }

    override fun init(context: Context, config: HiidoConfig) {
        // A null sdkConfig makes the other overload create a fresh HiidoSDK.SdkConfig().
        init(context, config, null)
    }

    override fun init(context: Context, config: HiidoConfig, sdkConfig: HiidoSDK.SdkConfig?) {
        // Any failure here is only logged and ends init early, so every later step is skipped,
        // including installing the proxy.
        try {
            val hiidoConfig = sdkConfig ?: HiidoSDK.SdkConfig()

            // Only a non-empty testServer replaces the report host. An empty or null value leaves
            // it as it is.
            if (!TextUtils.isEmpty(config.testServer)) {
                HiidoSDK.setServerConfig(config.testServer, null)
            }

            // The SDK gets the chosen config before initialize is called further down.
            HiidoSDK.getInstance().setConfig(hiidoConfig)

            val momBasicConf: AppInfo = AppInfo()
            val appId = config.appId
            momBasicConf.setAppId(appId)
            val appKey = config.appkey
            momBasicConf.setAppKey(appKey)
            var fromGroup = config.fromChannel
            // An empty fromChannel falls back to the channel ID from the app's metadata, read
            // through the context that was passed in. The SDK itself is given RuntimeInfo's app
            // context instead.
            if (FP.empty(fromGroup)) {
                fromGroup = AppMetaDataUtil.getChannelID(context)
            }
            momBasicConf.setChannel(fromGroup)
            val version = config.version
            momBasicConf.setVersion(version)
            HiidoSDK.getInstance().initialize(RuntimeInfo.getSAppContext(), momBasicConf, config.statisListener)
            // The common-info listener is registered only when the config provides one.
            if (config.actAdditionListener != null) {
                HiidoSDK.getInstance().setCommonInfo(config.actAdditionListener)
            }
            HiidoSDK.getInstance().setAppContext(RuntimeInfo.getSAppContext())

            // 将拦截代理设置为HiidoProxy
            HiidoUtils.setHiidoProxy(HiidoProxy(this))
        } catch (e: Throwable) {
            KLog.e(TAG, "init", e)
        }
    }

    /**
     * The times argument selects reportCountEvent. The four-argument overload uses reportCount
     * instead and also logs its arguments.
     */
    override fun reportMatrixCount(sCode: Int, uri: String, countName: String, count: Long, times: Int) {
        try {
            HiidoSDK.getInstance().reportCountEvent(sCode, uri, countName, count, times)
        } catch (e: Throwable) {
            KLog.e(TAG, "reportMatrixCount", e)
        }
    }

    override fun reportMatrixCount(sCode: Int, uri: String, countName: String, count: Long) {
        KLog.i(
            TAG,
            "reportMatrixCount() called with: sCode = [$sCode], uri = [$uri], countName = [$countName], count = [$count]"
        )
        try {
            HiidoSDK.getInstance().reportCount(sCode, uri, countName, count)
        } catch (e: Throwable) {
            KLog.e(TAG, "reportMatrixCount", e)
        }
    }

    /**
     * Forwards to reportWithType, which takes a timing and a return code for the given uri.
     */
    override fun reportReturnCode(sCode: Int, uri: String, timeConsumption: Long, retCode: String) {
        KLog.i(
            TAG,
            "reportMatrixReturnCode() called with: sCode = [$sCode], uri = [$uri], timeConsumption = [$timeConsumption], retCode = [$retCode]"
        )
        try {
            HiidoSDK.getInstance().reportWithType(sCode, uri, timeConsumption, retCode)
        } catch (e: Throwable) {
            KLog.e(TAG, "reportMatrixReturnCode", e)
        }
    }

    override fun reportStatisticContent(act: String, content: StatisContent) {
        try {
            HiidoSDK.getInstance().reportStatistic(act, content)
        } catch (e: Throwable) {
            KLog.e(TAG, "sendStatisticContent", e)
        }
    }

    /**
     * 此方法可以由开发者根据配置的事件id及指定的标签来发送通用统计数据
     *
     * @param uid     传递参数，将内嵌到统计数据中
     * @param eventId 事件id
     * @param label   标签id
     */
    override fun reportTimesEvent(uid: Long, eventId: String, label: String) {
        // Passes eventId and label to KLog as format arguments for the %s placeholders.
        KLog.i(TAG, "eventId = %s, label = %s ", eventId, label)
        try {
            HiidoSDK.getInstance().reportTimesEvent(uid, eventId, label)
        } catch (e: Throwable) {
            KLog.e(TAG, "reportTimesEvent", e)
        }
    }

    /**
     * 此方法可以由开发者根据配置的事件id及指定的标签来发送通用统计数据
     *
     * @param uid        传递参数，将内嵌到统计数据中
     * @param eventId    事件id
     * @param label      标签id
     * @param properties 事件属性
     */
    override fun reportTimesEvent(uid: Long, eventId: String, label: String, properties: Map<String, *>) {
        // Entries with an empty key or a null value are skipped. Strings stay strings, any other
        // Number is stored as a double, and values of other types such as Boolean are dropped.
        // Example: {"a":1, "b":"x", "c":true, "":2} becomes a=1.0 and b="x".
        val property = Property()
        for (entry in properties.entries) {
            val key = entry.key
            val value = entry.value
            if (TextUtils.isEmpty(key) || value == null) continue
            when (value) {
                is String -> {
                    property.putString(key, value)
                }
                is Double -> {
                    property.putDouble(key, value.toDouble())
                }
                is Number -> {
                    property.putDouble(key, value.toDouble())
                }
            }
        }
        // Goes to the Property overload, so the converted event is logged and sent through
        // _sendStatistic.
        reportTimesEvent(uid, eventId, label, property)
    }

    /**
     * 此方法可以由开发者根据配置的事件id及指定的标签来发送通用统计数据
     *
     * @param uid        传递参数，将内嵌到统计数据中
     * @param eventId    事件id
     * @param label      标签id
     * @param properties 事件属性
     */
    override fun reportTimesEvent(uid: Long, eventId: String, label: String, properties: Property) {
        _sendStatistic(uid, eventId, label, properties)
    }

    /**
     * 此方法可以由开发者根据配置的事件id来发送通用统计数据
     *
     * @param uid     传递参数，将内嵌到统计数据中
     * @param eventId 事件id
     */
    override fun reportTimesEvent(uid: Long, eventId: String) {
        KLog.i(TAG, "eventId = $eventId")
        try {
            // Reports with a null label, because this overload takes only an event ID.
            HiidoSDK.getInstance().reportTimesEvent(uid, eventId, null)
        } catch (e: Throwable) {
            KLog.e(TAG, "sendEventStatistic", e)
        }
    }

}
