package tv.athena.config.manager

import java.util.concurrent.ConcurrentHashMap
import tv.athena.annotation.MessageBinding
import tv.athena.config.manager.event.ConfigChangedEvent
import tv.athena.config.manager.event.ConfigKeyChangedCallBack
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import tv.athena.http.api.IHttpService
import tv.athena.klog.api.KLog
import tv.athena.util.JsonParser

/**
 * Application configuration manager.
 * <p>
 * <ul>
 * 使用方式：
 * </ul>
 * <code>
 *    val mData = AppConfig.get(key, Xx::class.java)
 *    val mData = AppConfig.getString(key, defVal)
 * </code>
 *
 *
 */
object AppConfig {

    const val TAG = "AppConfig"

    var mBssCode: String = ""
    private lateinit var mConfigMgr: ConfigMgr

    /**
     * TEST环境配置平台host
     */
    const val TEST_HOST = "https://config-test.example"
    /**
     * 研发测试环境配置平台host
     */
    const val DEV_HOST = TEST_HOST
    /**
     * 预发以及生产环境配置平台host
     */
    const val PRODUCT_HOST = "https://config-prod.example"

    /**
     * 配置Key变化监听Map
     */
    private var mConfigMap: MutableMap<String, MutableList<ConfigKeyChangedCallBack>> = ConcurrentHashMap()

    /**
     * 使用二代配置时，初始化使用，实际baseUrl会从IHttpService的配置项中取
     */
    const val BASE_URL_KEY = "AppConfig_EnvHost_Key"

    /**
     * 初始化配置服务
     * @param bssCode BSS配置的各业务场景唯一标识
     * @param baseUrl 配置平台host，默认为生产环境host
     * 该方法建议放在Application的onCreate方法中
     */
    fun initConfigs(bssCode: String, baseUrl: String = PRODUCT_HOST) {
        mBssCode = bssCode
        // The base URL must be registered before ConfigMgr is built, because ConfigMgr's
        // constructor creates the data provider and timer that may start a pull.
        Axis.getService(IHttpService::class.java)!!.config().putBaseUrlMapping(BASE_URL_KEY, baseUrl)
        mConfigMgr = ConfigMgr(bssCode)
        // Subscribing last means change events are only delivered once mConfigMgr and mBssCode are
        // set.
        Sly.subscribe(this)
    }

    /**
     * 获取某个KEY对应的数据
     * @param key Key String
     */
    fun <T> get(key: String, clazz: Class<T>): T? {
        return get(key, clazz, null)
    }

    /**
     * 获取某个KEY对应的数据
     * @param key Key String
     */
    fun <T> get(key: String, clazz: Class<T>, defVal: T?): T? {
        // Throws UninitializedPropertyAccessException if initConfigs has not run, since mConfigMgr
        // is lateinit.
        val jsonStr = mConfigMgr.getConfigs()[key]
        return if (jsonStr != null) {
            try {
                // A parse failure is logged and answered with defVal, so callers cannot tell bad
                // JSON from a missing key.
                JsonParser.parseObject(jsonStr, clazz)
            } catch (e: Exception) {
                KLog.e(TAG, "Json Syntax Eception: $key", e)
                defVal
            }
        } else {
            defVal
        }
    }

    /**
     * 获取某个KEY对应的字符串数据
     * @param key Key String
     */
    fun getString(key: String, defVal: String): String {
        return mConfigMgr.getConfigs()[key] ?: defVal
    }

    /**
     * 获取某个KEY对应的Boolean数据
     * @param key Key String
     */
    fun getBoolean(key: String, defVal: Boolean): Boolean {
        return try {
            // A missing key becomes "" and fails toInt, falling back to defVal; a present key is
            // true only for a positive integer, so "true" gives defVal and "0" or "-1" give false.
            val ret = getString(key, "").toInt()
            ret > 0
        } catch (e: Throwable) {
            defVal
        }
    }

    /**
     * 获取某个KEY对应的Integer数据
     * @param key Key String
     */
    fun getInt(key: String, defVal: Int): Int {
        return try {
            // Non-numeric, missing or out-of-range values all throw NumberFormatException and
            // yield defVal.
            getString(key, "").toInt()
        } catch (e: Throwable) {
            defVal
        }
    }

    /**
     * 获取某个KEY对应的Long数据
     * @param key Key String
     */
    fun getLong(key: String, defVal: Long): Long {
        return try {
            getString(key, "").toLong()
        } catch (e: Throwable) {
            defVal
        }
    }

    /**
     * 设置全量配置知道的的环境 （三代配置平台环境为 test/dev/roll/release）
     */
    fun setConfigEnvHost(baseUrl: String) {
        Axis.getService(IHttpService::class.java)!!.config().putBaseUrlMapping(BASE_URL_KEY, baseUrl)
    }

    /**
     * @param json configs extendInfo json(return by extendInfo method on response)
     */
    fun setExtendInfo(json: String) {
        mConfigMgr.setExtendInfo(json)
    }

    /**
     * @return configs extendInfo returned with the response
     */
    fun getExtendInfoWithResp(): Map<String, String> {
        return mConfigMgr.getExtendInfoWithResp()
    }

    /**
     * @param map web static params property
     */
    fun setRequestParams(map: Map<String, String>) {
        mConfigMgr.setRequestParams(map)
    }

    /**
     * 主动取服务器拉取业务配置。 不依赖定时触发，
     */
    fun refreshConfig() {
        mConfigMgr.refreshConfig()
    }

    /**
     * 手动触发拉取数据。只在网络连接变化的情况下，在失败次数达到5次的情况，继续再尝试拉取一次配置
     */
    fun refreshConfigByNetworkChanged() {
        mConfigMgr.refreshConfigByNetworkChanged()
    }

    /**
     * 注册监听数据的变化
     * @param key Key String
     * @param callBack 监听回调
     */
    fun registerKeyChanged(key: String, callBack: ConfigKeyChangedCallBack) {
        // The map is concurrent, but the lists inside are plain mutable lists, so every read or
        // write of a list happens under this same lock.
        synchronized(AppConfig::class.java) {
            if (mConfigMap[key] == null) {
                val list: MutableList<ConfigKeyChangedCallBack> = mutableListOf()
                list.add(callBack)
                mConfigMap[key] = list
            } else {
                mConfigMap[key]?.add(callBack)
            }
        }
    }

    /**
     * 解除监听数据的变化
     * @param key Key String
     * @param callBack 监听回调
     */
    fun unRegisterKeyChanged(key: String, callBack: ConfigKeyChangedCallBack) {
        synchronized(AppConfig::class.java) {
            if (mConfigMap[key] != null) {
                // An emptied list stays in the map; dispatch then finds no callbacks for that key.
                mConfigMap[key]?.remove(callBack)
            }
        }
    }

    /**
     * 响应数据源变更，通知各个监听回调
     */
    @MessageBinding(scheduler = 0)
    fun onRefreshConfigEvent(changedEvent: ConfigChangedEvent) {
        KLog.d(TAG, "onRefreshConfigEvent")
        synchronized(AppConfig::class.java) {
            // Callbacks run while the class lock is held, so a callback that registers or
            // unregisters on another thread blocks until dispatch ends; on the same thread the
            // lock is reentrant.
            mConfigMap.keys.forEach { key ->
                if (changedEvent.hadChanged(mBssCode, key)) {
                    mConfigMap[key]?.forEach { callBack ->
                        callBack.keyChanged(getString(key, ""))
                    }
                }
            }
        }
    }
}
