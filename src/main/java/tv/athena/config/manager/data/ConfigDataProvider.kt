/*
 * Holds the current configs for one bssCode and keeps them up to date from a local cache and from
 * the cloud. Creating a provider starts a refresh and subscribes it to Sly, so a
 * RefreshConfigEvent also triggers one. The first refresh reads the cache, merges it and then asks
 * the cloud for "all"; later refreshes go straight to the cloud. Each merge overwrites
 * mConfigResponse and posts a ConfigChangedEvent naming added, changed and removed keys. Cloud
 * results are also written back to the cache, and mCurStatus tracks progress.
 */
package tv.athena.config.manager.data

import android.os.SystemClock

import java.util.Arrays
import java.util.LinkedList

import tv.athena.annotation.MessageBinding
import tv.athena.config.manager.event.ConfigChangedEvent
import tv.athena.config.manager.event.RefreshConfigEvent
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog
import tv.athena.util.TimeUtils

class ConfigDataProvider(var bssCode: String, var mListener: PullConfigStatusListener? = null) {
    @Status
    private var mCurStatus: Int = STATUS_INIT
    private var params: Map<String, String>? = null
    private var extendInfo: String = ""
    /**
     * This one instance is what getConfigs exposes; combineConfig overwrites its fields in place
     * and never replaces it.
     */
    private val mConfigResponse: ConfigResponse = ConfigResponse()
    private val mCacheSource: IDataSource = ConfigCacheSource()
    private val mCloudSource: IDataSource = CloudApiSource()

    /**
     * Holds the elapsedRealtime when the last refresh started; 0 means none yet or the last cloud
     * request failed, which lifts the one-minute limit.
     */
    private var mLastRefreshConfigTime: Long = 0

    init {
        mConfigResponse.bssCode = bssCode
        //第一次初始化数据
        refreshConfig()
        Sly.subscribe(this)
    }

    @Synchronized
    private fun notifyChangedConfig(oldConfigResp: ConfigResponse, newConfigResp: ConfigResponse) {
        val newMaps = newConfigResp.configs
        val oldMaps = oldConfigResp.configs

        val fIterator = newMaps.entries.iterator()
        val changedKeys = LinkedList<String>()
        while (fIterator.hasNext()) {
            val item = fIterator.next()
            val key = item.key
            // Keys that are new also count, because oldMaps[key] is null for them. Example: old
            // {a=1,b=2,d=5} and new {a=1,b=3,c=4} give [b, c] here.
            if (item.value != oldMaps[key])
                changedKeys.add(key)
        }
        val iter = oldMaps.keys
        // keys is a live view of oldMaps, so this also removes those entries from oldMaps; what is
        // left are the removed keys, [d] in the example.
        iter.removeAll(newMaps.keys)
        val siter = iter.iterator()
        while (siter.hasNext()) {
            KLog.i("AppConfig", " Config Removed! Key %s ", siter.next())
        }
        // In the example the final list is [b, c, d].
        changedKeys.addAll(iter)
        if (changedKeys.isEmpty()) {
            KLog.i("AppConfig", " Config update! But no configs changed!")
            return
        } else {
            KLog.i("AppConfig", "Config update! changedKeys  " + Arrays.toString(changedKeys.toTypedArray()))
            @Suppress("INACCESSIBLE_TYPE")
            Sly.postMessage(ConfigChangedEvent(bssCode, changedKeys))
        }
    }

    @Synchronized
    private fun combineConfig(newConfig: ConfigResponse) {
        // Snapshot taken before the fields are overwritten, so the old and new configs can be
        // compared.
        val oldConfigResp = ConfigResponse(mConfigResponse)
        mConfigResponse.result = newConfig.result
        mConfigResponse.configs = newConfig.configs
        mConfigResponse.deletes = newConfig.deletes
        mConfigResponse.extendInfo = newConfig.extendInfo
        mConfigResponse.bssCode = newConfig.bssCode
        mConfigResponse.bssMode = newConfig.bssMode
        // This version is sent as request.bssVersion on the next cloud request.
        mConfigResponse.bssVersion = newConfig.bssVersion
        notifyChangedConfig(oldConfigResp, mConfigResponse)
    }

    @Status
    private fun requestCacheConfig() {
        KLog.i("AppConfig", "request Cache config Start: $bssCode")
        mCurStatus = STATUS_REQ_CACHE
        val request = ConfigRequest()
        request.bssCode = bssCode
        // The cache source reads only bssCode, so the other request fields have no effect there.
        request.bssVersion = 0
        request.extendInfo = extendInfo
        request.params = params

        mCacheSource.getConfigs(request, {
            //1、缓存获取到配置，合并配置
            combineConfig(it)
            updateStatus(STATUS_CACHE_SUCCESS)
            KLog.d("AppConfig", "request cache config Success: $bssCode ")
            //2、拉取回调后再进行云端下发
            requestCloudConfig("all")
        }, {
            KLog.d("AppConfig", "request cache config Failed: $bssCode  ${it ?: ""}")
            // A cache miss still goes on to the cloud.
            requestCacheFaile()
        })
    }

    private fun requestCacheFaile() {
        updateStatus(STATUS_CACHE_FAILED)
        requestCloudConfig("all")
    }

    @Status
    private fun requestCloudConfig(bssMode: String) {
        KLog.i("AppConfig", "request cloud config Start: $bssCode Mode: $bssMode")
        val bssVersion = mConfigResponse.bssVersion
        val request = ConfigRequest()
        request.extendInfo = extendInfo
        request.params = params
        request.bssCode = bssCode
        request.bssVersion = bssVersion
        request.bssMode = bssMode
        mCurStatus = STATUS_REQ_CLOUD
        mCloudSource.getConfigs(request, {
            //3、云端下发配置信息，合并配置
            combineConfig(it)
            //4、缓存更新
            mCacheSource.updateConfigs(mConfigResponse)
            updateStatus(STATUS_CLOUD_SUCCESS)
            KLog.d("AppConfig", "request cloud config Success: $bssCode ")
        }, {
            KLog.d("AppConfig", "request cloud config Failed: ${it ?: ""}")
            requestCloundFaile()
        })
    }

    private fun requestCloundFaile() {
        // Resetting the time lets the next refreshConfig go out at once instead of waiting out the
        // minute.
        mLastRefreshConfigTime = 0
        updateStatus(STATUS_CLOUD_FAILED)
    }

    private fun updateStatus(@Status status: Int) {
        mCurStatus = status
        mListener?.onConfigUpdate(status)
    }

    /**
     * Returns the map held by mConfigResponse; a later merge puts a different map there.
     */
    fun getConfigs() = this.mConfigResponse.configs

    fun getExtendInfoWithResp() = this.mConfigResponse.extendInfo

    @MessageBinding
    fun onRefreshConfigEvent(refreshConfigEvent: RefreshConfigEvent) {
        KLog.i("AppConfig", "receive RefreshConfigEvent! ")
        //刷新配置
        refreshConfig()

    }

    fun refreshConfig() {
        // At most one refresh per minute; elapsedRealtime is used so changing the wall clock has
        // no effect. A time of 0 (no refresh yet, or the last one failed) holds nothing back, even
        // within the first minute after boot.
        if (mLastRefreshConfigTime != 0L &&
            SystemClock.elapsedRealtime() - mLastRefreshConfigTime < TimeUtils.MINUTES.toMillis(1)) {
            KLog.i("AppConfig", "refresh too frequently! ")
            return
        }
        mLastRefreshConfigTime = SystemClock.elapsedRealtime()
        // INIT starts the cache-then-cloud chain. Statuses above REQ_CLOUD (cloud success or
        // failure) go straight to the cloud. Statuses 1 to 4 mean a request is still in progress,
        // so the call is dropped.
        when {
            mCurStatus == STATUS_INIT -> {
                //5、缓存拉取返回，再进行云端下发
                requestCacheConfig()
            }
            mCurStatus > STATUS_REQ_CLOUD -> {
                requestCloudConfig("all")
            }
            else -> KLog.i("AppConfig", "state invalid! is requesting, Status: $mCurStatus")
        }
    }

    fun setExtendInfo(json: String) {
        extendInfo = json
    }

    fun setListener(listener: PullConfigStatusListener) {
        mListener = listener
    }

    fun setRequestParams(map: Map<String, String>) {
        // Only requests built after this call carry the new map.
        params = map
    }

    interface PullConfigStatusListener {

        fun onConfigUpdate(@Status status: Int)

    }

    /**
     * Marks the STATUS_ values at source level only; nothing checks them at runtime.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class Status

    companion object {
        /**
         * refreshConfig relies on this numeric order when it compares with STATUS_REQ_CLOUD.
         */
        const val STATUS_INIT = 0
        const val STATUS_REQ_CACHE = 1
        const val STATUS_CACHE_SUCCESS = 2            //缓存拉取成功，需要拉取 cloud_all
        const val STATUS_CACHE_FAILED = 3
        const val STATUS_REQ_CLOUD = 4
        const val STATUS_CLOUD_SUCCESS = 5
        const val STATUS_CLOUD_FAILED = 6
    }
}
