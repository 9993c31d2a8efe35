/*
 * Wraps one ConfigDataProvider per bssCode, passing reads and settings straight through to it
 * while counting consecutive pull failures that the provider reports to onConfigUpdate. A failed
 * pull schedules a delayed retry until the count reaches MAX_RETRY_TIMES; after that only
 * refreshConfigByNetworkChanged starts another pull, and a successful pull resets the count.
 * Constructing an instance also starts a RefreshConfigTimer.
 */
package tv.athena.config.manager

import tv.athena.config.manager.data.ConfigDataProvider
import tv.athena.config.manager.trigger.RefreshConfigTimer
import tv.athena.klog.api.KLog
import tv.athena.util.taskexecutor.CoroutinesTask

/**
 * Per business config pulling and retry strategy.
 *
 */
internal class ConfigMgr(var bssCode : String) : ConfigDataProvider.PullConfigStatusListener {

    private val MAX_RETRY_TIMES = 5
    /**
     * Counts failed pulls since the last success; only status 5 resets it.
     */
    private var mContinousFailCount = 0

    private var mProvider = ConfigDataProvider(bssCode,this)

    /**
     * 网络连接变化的情况下检测，只在失败次数达到5次的情况，继续再尝试拉取一次配置
     */
    fun refreshConfigByNetworkChanged() {
        KLog.i(AppConfig.TAG, "Network available! Fail Count: %d ", mContinousFailCount)
        if (mContinousFailCount >= MAX_RETRY_TIMES) {
            mProvider.refreshConfig()
        }
    }

    /**
     * 主动取服务器拉取业务配置。 不依赖定时触发，
     */
    fun refreshConfig() {
        mProvider.refreshConfig()
    }

    fun getConfigs(): Map<String, String> {
        return mProvider.getConfigs()
    }

    fun setExtendInfo(json: String) {
        mProvider.setExtendInfo(json)
    }

    fun getExtendInfoWithResp(): Map<String, String> {
        return mProvider.getExtendInfoWithResp()
    }

    fun setRequestParams(map: Map<String, String>) {
        mProvider.setRequestParams(map)
    }

    override fun onConfigUpdate(status: Int) {
        // 5: pull succeeded, 6: pull failed
        if (status == 5) {
            mContinousFailCount = 0
            KLog.i(AppConfig.TAG, "Config update Success ")
        } else if (status == 6) {
            KLog.i(AppConfig.TAG, "Config update Fail Count: %d ", ++mContinousFailCount)
            if (mContinousFailCount < MAX_RETRY_TIMES) {
                // The delay argument is (2 shl n) * 1000 for failure count n: 4000 after the first
                // failure, then 8000, 16000 and 32000 after the fourth; the fifth failure
                // schedules nothing.
                CoroutinesTask {
                    mProvider.refreshConfig()
                }.runDelay((2 shl mContinousFailCount) * 1000)
            }
        }
    }

    init {
        RefreshConfigTimer().init()
    }
}
