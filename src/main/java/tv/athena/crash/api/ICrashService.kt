package tv.athena.crash.api

/**
 * Crash reporting service; start takes the crash app id and the user's guid.
 */
interface ICrashService {
    /**
     * 启动crash服务
     * @param crashAppid APP_ID
     * @param guid 用户id
     */
    fun start(crashAppid: String, guid: String)

    /**
     *  崩溃频率监控
     *  @return 如果同一崩溃的频率超过规定次数 return false， 否则 return true
     */
    fun crashFrequencyCheck(): Boolean

    /**
     * 配置信息
     */
    fun config(): ICrashConfig
}
