/*
 * Serves per-environment settings by choosing one of three package types (release "0", test "1",
 * dev "2") and routing host and app id requests to the matching getter of an app-supplied
 * IAppConfig, while other values are forwarded unchanged. initConfig must run before any
 * delegating call; it stores the delegate and then caches the package type, host and environment
 * flags in public fields. On non-debuggable builds the type is always release, whereas debuggable
 * builds prefer a type persisted in CommonPref over the delegate's own. getConfig separately reads
 * the app's BuildConfig fields by reflection into a lazily built map.
 */
package tv.athena.util.kconfig

import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.JvmField
import tv.athena.util.FP
import tv.athena.util.RuntimeInfo
import tv.athena.util.pref.CommonPref

object KConfig : IAppConfig {
    const val TYPE_RELEASE = "0"
    const val TYPE_TEST = "1"
    const val TYPE_DEV = "2"

    /**
     * Reading this before initConfig throws UninitializedPropertyAccessException, so host(),
     * appId() and every forwarding override depend on initConfig running first.
     */
    private lateinit var config: IAppConfig

    private fun initBuildConfig() {
        // The map is assigned before it is filled, so a missing BuildConfig class still leaves
        // configsMap initialized but empty, and a failure midway keeps the fields already copied.
        with(ConcurrentHashMap<String, Any?>()) {
            configsMap = this
            try {
                val cls = Class.forName(RuntimeInfo.sPackageName + ".BuildConfig")
                cls.declaredFields.forEach {
                    it.isAccessible = true
                    val key: String = it.name
                    val value: Any = it.get(cls)
                    put(key, value)
                }
            } catch (ex: Throwable) {
                ex.printStackTrace()
            }
        }
    }

    private lateinit var configsMap: ConcurrentHashMap<String, Any?>
    @JvmField var isEnvPrd = true
    @JvmField var host = ""
    @JvmField var isRelease = true
    @JvmField var packageType: String = TYPE_RELEASE

    fun initConfig(config: IAppConfig) {
        this.config = config
        // packageType is computed first because host() and envPrd() switch on this field, so
        // reordering would make them use the previous type.
        this.packageType = this.packageType()
        this.host = this.host()
        this.isEnvPrd = this.envPrd()
        this.isRelease = this.release()
    }

    /**
     *  获取API host
     */
    fun host(): String {
        // For example, packageType "1" returns hostTest(), and any value other than "1" or "2"
        // falls back to hostPrd().
        return when(packageType) {
            TYPE_DEV -> config.hostDev()
            TYPE_TEST -> config.hostTest()
            else -> config.hostPrd()
        }
    }

    override fun hostPrd(): String = this.config.hostPrd()
    override fun hostTest(): String = this.config.hostTest()
    override fun hostDev(): String = this.config.hostDev()

    /**
     * 当前的App ID
     */
    fun appId(): String {
        return when(packageType) {
            TYPE_DEV -> config.appIdDev()
            TYPE_TEST -> config.appIdTest()
            else -> config.appIdPrd()
        }
    }

    override fun appIdPrd(): String = this.config.appIdPrd()
    override fun appIdTest(): String = this.config.appIdTest()
    override fun appIdDev(): String = this.config.appIdDev()

    /**
     * Crash appId 现分开
     */
    override fun crashAppId(): String = this.config.crashAppId()

    /**
     * 包渠道标识
     */
    override fun packageType(): String = this.evalPackageType()

    /**
     * 是否生产环境测试包(online)
     */
    // envType
    // 0 - prd
    // 1 - test
    // 2 - dev
    fun envPrd(): Boolean {
        // Unrecognized types count as production, matching how host() and appId() fall back to
        // their production getters.
        return when(packageType) {
            TYPE_RELEASE -> true
            TYPE_TEST, TYPE_DEV -> false
            else -> true
        }
    }

    fun release(): Boolean {
        return !RuntimeInfo.sIsDebuggable
    }


    override fun qqAppId(): String = this.config.qqAppId()
    override fun qqSecret(): String = this.config.qqSecret()
    override fun wechatAppId(): String = this.config.wechatAppId()
    override fun wechatSecret(): String = this.config.wechatSecret()
    override fun weiboAppId(): String = this.config.weiboAppId()
    override fun weiboSecret(): String = this.config.weiboSecret()

    /**
     * Only persists the choice and leaves the packageType field unchanged; the stored value takes
     * effect the next time evalPackageType runs, such as in initConfig. Unknown types are saved as
     * "0".
     */
    fun setPackageType(type: String) {
        if (!RuntimeInfo.sIsDebuggable) return
        val pkg = when(type) {
            TYPE_RELEASE, TYPE_TEST, TYPE_DEV -> type
            else -> TYPE_RELEASE
        }
        CommonPref.instance()?.put("packageType", pkg)
    }

    fun getConfig(key: String): Any? {
        return getConfigValue(key)
    }

    private fun evalPackageType(): String {
        if (!RuntimeInfo.sIsDebuggable) return TYPE_RELEASE

        // If CommonPref.instance() is null, contain yields null rather than true, so the
        // delegate's type is used; a stored null string becomes release.
        if (CommonPref.instance()?.contain("packageType") == true) {
            return CommonPref.instance()
                ?.getString("packageType") ?: TYPE_RELEASE
        } else {
            return config.packageType()
        }

    }


    private fun getConfigValue(key: String): Any? {
        // The map is rebuilt while empty, so if the BuildConfig lookup found nothing, every call
        // repeats the reflection.
        if (!::configsMap.isInitialized || FP.empty(configsMap)) {
            initBuildConfig()
        }
        return configsMap[key]
    }
}
