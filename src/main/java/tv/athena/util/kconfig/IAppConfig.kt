/*
 * Declares only getters that each return one string setting; choosing between the Prd, Test and
 * Dev variants is left to the caller.
 */
package tv.athena.util.kconfig

/**
 * The app's own settings that [KConfig.initConfig] takes: hosts and app ids per environment,
 * the crash app id, the package type and the third-party login keys.
 */
interface IAppConfig {

    fun hostPrd(): String

    fun hostTest(): String

    fun hostDev(): String

    fun appIdPrd(): String

    fun appIdTest(): String

    fun appIdDev(): String

    fun crashAppId(): String

    fun packageType(): String

    fun qqAppId(): String

    fun qqSecret(): String

    fun wechatAppId(): String

    fun wechatSecret(): String

    fun weiboAppId(): String

    fun weiboSecret(): String
}
