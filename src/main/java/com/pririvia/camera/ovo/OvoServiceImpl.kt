/*
 * Caches the common config and film info fetched through NetCenterService, and spreads the config
 * into a banner list, store tab LiveData, sample gates, long-picture config and an update-version
 * event. The one-argument fetchers try up to three times and keep the last non-null response until
 * a forced refresh. The Resources overloads add these side effects and, when fetching fails, load
 * the long-picture and store-order JSON from assets instead. Store tabs reach callers through one
 * MutableLiveData, filled by the server, by the asset fallback, or lazily from ConfigConstants
 * while it is still empty.
 */
package com.pririvia.camera.ovo

import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import androidx.lifecycle.MutableLiveData
import app.stats.StatisticsDispatcher
import app.config2.ConfigConstants
import app.device.AppPreferences
import app.device.AssetCopier
import app.camera.util.DeviceUtils
import app.camera.util.LocaleHelper
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.base.app.RuntimeContext
import com.pririvia.camera.netcenter.api.NetCenterService
import com.pririvia.camera.netcenter.api.bean.AlbumSampleGate
import com.pririvia.camera.netcenter.api.bean.CommonConfigRsp
import com.pririvia.camera.netcenter.api.bean.FilmInfoRsp
import com.pririvia.camera.netcenter.api.bean.ProfileSampleGate
import com.pririvia.camera.netcenter.api.bean.StoreBanner
import com.pririvia.camera.netcenter.api.bean.StoreTab
import com.pririvia.camera.netcenter.api.bean.UpdateVersion
import com.pririvia.camera.ovo.api.OvoService
import com.pririvia.camera.ovo.api.bean.OvoFilmLordeVoConfig
import com.pririvia.camera.ovo.api.event.UpdateVersionEvent
import com.pririvia.camera.ovo.util.DownloadFilmUtil
import com.pririvia.camera.ovo.widget.UpdateDialog
import com.google.gson.Gson
import org.json.JSONArray
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly

@ServiceRegister(serviceInterface = OvoService::class)
class OvoServiceImpl : OvoService {
    companion object {
        /**
         * Total attempts per fetch, not extra retries: the do-while runs at most three times,
         * logging counts 0, 1 and 2.
         */
        const val maxRetryCount = 3
        const val filmLordeVoConfigPath = "static/config/film-long-picture.json"
        const val filmStoreOrderConfigPath = "static/config/film-store-order.json"
    }

    /**
     * Last successful responses, null until a fetch succeeds; a failed forced refresh leaves the
     * previous value in place.
     */
    private var filmInfoRsp: FilmInfoRsp? = null
    private var commonConfigRsp: CommonConfigRsp? = null
    private var profileSampleGate: ProfileSampleGate? = null
    private var albumSampleGate: AlbumSampleGate? = null
    private var bannerList: List<StoreBanner> = emptyList()

    private var filmLordeVoConfigList: List<OvoFilmLordeVoConfig> = emptyList()

    /**
     * Written only with postValue, so new lists reach observers later on the main thread, and
     * value can lag behind a post just made.
     */
    private val storeTabFilmList: MutableLiveData<List<StoreTab>> = MutableLiveData()

    override fun getBannerList(): List<StoreBanner> {
        return bannerList
    }

    override fun getProfileSampleGate(): ProfileSampleGate? {
        return profileSampleGate
    }

    override fun getAlbumSampleGate(): AlbumSampleGate? {
        return albumSampleGate
    }

    override suspend fun getConfigRspData(forceRefresh: Boolean): CommonConfigRsp? {
        // Fetches only when forced or nothing is cached; otherwise the cached response comes back
        // with no network call.
        if (forceRefresh || commonConfigRsp == null) {
            var configRsp: CommonConfigRsp? = null
            var requestCount = 0
            do {
                try {
                    // A missing service or a null result counts as a failed attempt, just like an
                    // exception, so the loop goes on until three attempts are spent.
                    configRsp = Axis.getService(NetCenterService::class.java)?.getCommonConfigAsync()?.await()
                    if (configRsp != null) {
                        LogUtils.d("配置 第 $requestCount 次，拉取成功")
                        break
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    LogUtils.d("重试拉取 配置 第 $requestCount 次[${e.message}]")
                }
                requestCount++
            } while (requestCount < maxRetryCount)
            // After three failed attempts null is returned and the cached response is not cleared.
            if (configRsp == null) {
                return null
            }
            commonConfigRsp = configRsp
            return configRsp
        }
        return commonConfigRsp
    }

    override suspend fun getFilmInfoRspData(forceRefresh: Boolean): FilmInfoRsp? {
        if (forceRefresh || filmInfoRsp == null) {
            var filmRsp: FilmInfoRsp? = null
            var requestCount = 0
            do {
                try {
                    filmRsp = Axis.getService(NetCenterService::class.java)?.getFilmInfoAsync()?.await()
                    if (filmRsp != null) {
                        LogUtils.d("胶卷 第 $requestCount 次，拉取成功")
                        break
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    LogUtils.d("重试拉取 胶卷 第 $requestCount 次[${e.message}]")
                }
                requestCount++
            } while (requestCount < maxRetryCount)
            // The film list util gets the fetched result before the null check, so it is called
            // with null when all attempts fail.
            DownloadFilmUtil.updateFilmList(filmRsp)
            if (filmRsp == null) {
                return null
            }
            filmInfoRsp = filmRsp
            return filmRsp
        }
        return filmInfoRsp
    }

    override suspend fun getConfigRspData(resources: Resources, forceRefresh: Boolean): CommonConfigRsp? {
        LogUtils.i("准备拉取 config 数据")
        val configRspData = getConfigRspData(forceRefresh)
        // On failure the asset fallback replaces the long-picture config and posts the asset store
        // tabs; banners, sample gates and the update check keep their earlier state.
        if (configRspData == null) {
            // 从本地兜底
            loadStoreOrderConfig(Gson(), resources)
            return null
        }
        StatisticsDispatcher.getInstance().logKeyValue("Ovo_success", "配置信息")
        // Null lists from the server become empty lists, so getBannerList and the tab LiveData
        // never receive null from this path.
        bannerList = configRspData.storeBanner ?: emptyList()
        storeTabFilmList.postValue(configRspData.storeTab ?: emptyList())
        updateAlbumSampleGate(configRspData.albumSampleGate)
        updateProfileSampleGate(configRspData.profileSampleGate)
        // The long-picture config is read from assets on the success path as well, not only in the
        // fallback.
        loadLordeVoConfig(Gson(), resources)
        handleUpdateVersion(configRspData.updateVersion)
        return configRspData
    }

    override suspend fun getFilmInfoRspData(resources: Resources, forceRefresh: Boolean): FilmInfoRsp? {
        LogUtils.i("准备拉取 ovo 数据")
        val filmInfo = getFilmInfoRspData(forceRefresh)
        if (filmInfo == null) {
            // 从本地兜底
            loadStoreOrderConfig(Gson(), resources)
            return null
        }
        StatisticsDispatcher.getInstance().logKeyValue("Ovo_success", "胶卷信息")
        return filmInfo
    }

    /**
     * 加载长图配置以及胶卷展示顺序配置
     */
    private fun loadStoreOrderConfig(gson: Gson, resources: Resources) {
        loadLordeVoConfig(gson, resources)
        // JSONArray throws JSONException if the asset text is not a JSON array, and nothing here
        // catches it, so it reaches the suspend caller.
        val jsonAarray = JSONArray(AssetCopier.readAssetText(filmStoreOrderConfigPath, resources))
        parseStoreTabs(gson, jsonAarray)
    }

    /**
     * 列表为空时从默认配置加载 Tab
     */
    private fun loadStoreTabs() {
        // Runs only while no non-empty list has been applied, so a server or asset list already
        // set is kept; a post that is still pending is not seen by this check.
        if (storeTabFilmList.value.isNullOrEmpty()) {
            val resultArray = ConfigConstants.config.storeTabFilmsJsonAarray
            // An empty default array leaves the LiveData untouched.
            if (resultArray.length() == 0) {
                return
            }

            val gson = Gson()
            val clsElementList = arrayListOf<StoreTab>()
            for (i in 0 until resultArray.length()) {
                clsElementList.add(gson.fromJson(resultArray.optJSONObject(i).toString(), StoreTab::class.java))
            }
            storeTabFilmList.postValue(clsElementList)
        }
    }

    private fun loadLordeVoConfig(gson: Gson, resources: Resources) {
        val jsonAarray = JSONArray(AssetCopier.readAssetText(filmLordeVoConfigPath, resources))
        parseLordeVoConfigs(gson, jsonAarray)
    }

    /**
     * 解析获取长图默认配置（本地兜底）
     */
    private fun parseLordeVoConfigs(gson: Gson, resultArray: JSONArray?) {
        val clsElementList = arrayListOf<OvoFilmLordeVoConfig>()
        // A null array gives length 0, so the config list becomes empty rather than keeping the
        // old one.
        val length = resultArray?.length() ?: 0
        for (i in 0 until length) {
            // getJSONObject throws on an entry that is not an object, so one bad entry stops the
            // parse and the previous list stays in place.
            resultArray?.getJSONObject(i)?.let {
                clsElementList.add(gson.fromJson(it.toString(), OvoFilmLordeVoConfig::class.java))
            }
        }
        filmLordeVoConfigList = clsElementList
    }

    /**
     * 解析获取胶卷展示顺序默认配置（本地兜底）
     */
    private fun parseStoreTabs(gson: Gson, resultArray: JSONArray?) {
        // Parsed the same way as the long-picture config, but the result is posted to the tab
        // LiveData, replacing whatever the server sent.
        val clsElementList = arrayListOf<StoreTab>()
        val length = resultArray?.length() ?: 0
        for (i in 0 until length) {
            resultArray?.getJSONObject(i)?.let {
                clsElementList.add(gson.fromJson(it.toString(), StoreTab::class.java))
            }
        }
        storeTabFilmList.postValue(clsElementList)
    }

    override fun getFilmLordeVoConfigList(): List<OvoFilmLordeVoConfig> {
        return filmLordeVoConfigList
    }

    override fun getStoreTabFilmList(): MutableLiveData<List<StoreTab>> {
        // The lazy default load happens here, so this getter may post defaults, while
        // getRealStoreTabFilmList returns the LiveData as it is.
        loadStoreTabs()
        return storeTabFilmList
    }

    override fun getRealStoreTabFilmList(): MutableLiveData<List<StoreTab>> {
        return storeTabFilmList
    }

    override fun getUpdateDialog(context: Context, update: UpdateVersion): Dialog {
        // Builds a new dialog on every call; nothing is cached.
        return UpdateDialog(context, update)
    }

    private fun updateProfileSampleGate(sampleGate: ProfileSampleGate?) {
        if (sampleGate != null && sampleGate.url != null && sampleGate.url == "" && LocaleHelper.isChinaRegion()) {
            profileSampleGate = sampleGate
        }
    }

    private fun updateAlbumSampleGate(sampleGate: AlbumSampleGate?) {
        if (sampleGate != null && sampleGate.url != null && sampleGate.url == "" && LocaleHelper.isChinaRegion()) {
            albumSampleGate = sampleGate
        }
    }

    private fun handleUpdateVersion(updateVersion: UpdateVersion?) {
        LogUtils.v("handleForUpdateVersion:updateVersion:$updateVersion")

        if (updateVersion == null) {
            return
        }

        // The installed version name is compared with the server version, and only a negative
        // result lets the event through below.
        val diffVersion = DeviceUtils.compareVersion(DeviceUtils.getVersionName(RuntimeContext.getContext()), updateVersion.version)
        val forceUpdate = DeviceUtils.isPositive(updateVersion.forceUpdate)

        // 这里判断用户是否点忽略版本和服务器返回的强制升级状态，如果用户点击忽略版本则判断是否需要强制升级，如果需要强制升级则即使之前点了忽略版本也要弹出升级界面
        if ((AppPreferences.instance.ignoreVersionUpdate != updateVersion.version || forceUpdate) && diffVersion < 0) {
            // Sent as a Sly message; this method does not build the dialog itself, that is left to
            // getUpdateDialog when a caller asks for it.
            Sly.postMessage(UpdateVersionEvent(updateVersion))
        }
    }
}
