/*
 * Brings the app up in stages for the InitService interface. init runs first: it sets up runtime
 * info, the database, preferences, cache folders, share paths, log writing and the upload client.
 * It starts a background fetch of the privacy policy version, and starts third-party libraries at
 * once only when consent is already stored. initThirdPartyLibrary always configures HTTP and the
 * remote config, and with consent also push, statistics, subscriptions, network and location. The
 * suspend steps initLocalData and initRemoteData load films, merge the server's film list into the
 * database and may start downloads. isForegroundLaunch is written by the foreground check and read
 * by the subscription preload, so that check must run first.
 */
package com.pririvia.camera.init

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.app.Application
import android.content.Context
import android.os.Process
import androidx.fragment.app.FragmentActivity
import app.camera.core.base.util.AppLog
import app.camera.util.UserSession
import app.prefs.SharedPrefsStore
import app.camera.core.startup.initPushCustomHost
import app.camera.core.startup.initPushRegType
import app.camera.core.startup.registerSavedKeys
import app.camera.core.startup.initFilmData
import app.build2.CacheSetup
import app.device.AppPreferences
import app.device.LogFileWriter
import app.file.TestAddressConfig
import app.upload.core.UploadConfig
import app.push2.PushConfig
import app.statistics.HiidoStatsImpl
import app.stats.StatisticsDispatcher
import com.belviren.hiidostatis.api.HiidoSDK
import app.support.common.storage.KvStore
import com.blankj.utilcode.util.LogUtils
import com.melvirex.vfly.PushService
import com.pririvia.camera.data.api.FilmZipManager
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.db.AppDataBase
import com.pririvia.camera.good.api.GoodService
import com.pririvia.camera.init.api.InitService
import com.pririvia.camera.location.api.LocationService
import com.pririvia.camera.netcenter.api.NetCenterService
import com.pririvia.camera.netcenter.api.bean.FilmInfoRspItem
import com.pririvia.camera.netcenter.api.bean.resp.PrivacyResp
import com.pririvia.camera.netcenter.api.createFilmFromRspDto
import com.pririvia.camera.netcenter.api.delOldOfDir
import com.pririvia.camera.ovo.api.DownloadFilmService
import com.pririvia.camera.ovo.api.OvoService
import com.pririvia.camera.usecenter.api.UserCenterService
import app.config2.ConfigConstants
import h.h.wechat.WechatConfig
import h.h.wechat.WechatManager
import sdk.statis.core.api.InitInfo
import share.util.ShareUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import tv.athena.config.manager.AppConfig
import tv.athena.core.axis.Axis
import tv.athena.hiido.api.HiidoConfig
import tv.athena.hiido.api.IHiidoService
import tv.athena.http.api.IHttpService
import tv.athena.util.RuntimeInfo
import java.util.concurrent.TimeUnit

class BaseInitService: InitService {
    val logTag  = "InitServiceImpl"
    /**
     * Set only by checkForegroundLaunch; it stays false when this is not the main process, and
     * keeps its old value when the check throws.
     */
    var isForegroundLaunch = false


    /**
     * Forwards to createFilmFromRspDto; syncFilmList passes no film for server items not stored
     * yet and the stored row for existing ones.
     */
    private fun createFilmFromRsp(dto: FilmInfoRspItem, exactMatchFilm: Film? = null): Film {
        return createFilmFromRspDto(dto, exactMatchFilm)
    }


    /**
     * 补全未正常删除掉上次下载遗留的无用缓存
     */
    private fun clearOldDownloadDir() {
        val hasLastDownloadBeenDelete =
            KvStore.group("Download").getBoolean(
                "lastDownloadIsSuccess"
            )
        // Cleanup runs only while the last download is not marked successful, and then only when
        // its tip was recorded.
        if (!hasLastDownloadBeenDelete) {
            val lastDownTip = KvStore.group("Download").getString(
                "lastDownloadTip",
                ""
            )
            if (lastDownTip.isNotEmpty()) {
                delOldOfDir(lastDownTip)

            }
        }
    }


    private fun disableHiidoTransfer() {
        //禁用Hiido相关上报
        System.setProperty("filetransfer.hiido.disabled", "true");
    }

    private fun initNetwork(context: Context) {
        // Init retrofit client
        UploadConfig.init(context, RetrofitProvider())
    }

    private fun initAppConfig() {
        // A fimo.api.url system property wins; without it, the stored test-address preference
        // picks the test or the production config host.
        val url = System.getProperty("fimo.api.url") ?: if (TestAddressConfig.readTestAddressPref()) {
            "http://config-test.example"
        } else {
            "https://config.example"
        }
        AppConfig.initConfigs("fimo", url)
        // These push and saved-key steps run only after AppConfig has its host.
        initPushRegType()
        initPushCustomHost()
        registerSavedKeys()
    }


    private fun checkForegroundLaunch(context: Context) {
        try {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            // Finds this process by pid among the running processes; if it is not listed,
            // importance is null and the flag becomes false.
            val importance = am?.runningAppProcesses?.find { it.pid == Process.myPid() }?.importance
            isForegroundLaunch =
                importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND || importance == RunningAppProcessInfo.IMPORTANCE_VISIBLE
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    private fun configureHttp() {
        // All three timeouts are 10 seconds and host lookups go through DnsResolver; without a
        // registered HTTP service nothing is configured.
        Axis.getService(IHttpService::class.java)?.config()
            ?.setConnectTimeout(10000, TimeUnit.MILLISECONDS)
            ?.readTimeout(10000, TimeUnit.MILLISECONDS)
            ?.writeTimeout(10000, TimeUnit.MILLISECONDS)
            ?.dns(DnsResolver())
            ?.apply()
    }

    private fun isMainProcess(context: Context):Boolean {
        try {
            val manager: ActivityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val runningAppProcessInfo = manager.runningAppProcesses
            val mainProcessName: String = context.packageName
            val myTaskId = Process.myPid()
            for (processInfo in runningAppProcessInfo) {
                // The main process's name equals the package name, so a side process with a
                // matching pid still gives false.
                if (processInfo.pid == myTaskId && mainProcessName == processInfo.processName) {
                    return true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Also reached when the lookup throws, so the foreground check is then skipped.
        return false

    }

    private fun loginQuietly(application: Application) {
        // Runs on a fresh Default-dispatcher scope; the caller does not wait for the refresh.
        CoroutineScope(Dispatchers.Default).launch {
            Axis.getService(UserCenterService::class.java)?.refreshUserInfo()
        }
    }

    /**
     * only main process
     * preload the subscription config
     */
    private fun preloadSubscriptionConf() {
        // Reads the flag that checkForegroundIfMainProcess sets, so it must run after that check.
        if (isForegroundLaunch) {
            GlobalScope.launch(Dispatchers.Default) {
                Axis.getService(UserCenterService::class.java)?.subscriptionManager?.preLoadSubscriptionConfig()
            }
        }
    }

    private fun onInitEmpty(context: Context) {
        // Do something for [Third Party Lib] init when the privacy agree has not been true.
    }


    override fun init(context: Application, initService: InitService?) {
        RuntimeInfo.setSAppContext(context)
        RuntimeInfo.sIsDebuggable = false
        // Set before initThirdPartyLibrary starts the statistics SDKs.
        disableHiidoTransfer()

        // Database and preferences come first, because the privacy check below and the film sync
        // read them.
        AppDataBase.init(context);
        SharedPrefsStore.init(context)
        CacheSetup.initAppCacheDirs()
        ShareUtils.setPaths("temp", "export")
        ShareUtils.setFileProviderAuthority(ConfigConstants.fileProviderAuthority)
        LogFileWriter.instance.configure()
        initNetwork(context)
        // The policy version is fetched at every start, so that a changed policy is shown for
        // consent on the next one.
        asyncPrivacyConfig()
        // Without privacy consent, only privacy-free setup runs here; third-party libraries wait
        // for initThirdPartyLibrary, which the consent's agree handler calls. With the consent
        // stored by an earlier start, they start here.
        if (!AppPreferences.instance.isCheckPrivacy) {
            onInitEmpty(context)
        } else {
            initThirdPartyLibrary(context, true)
        }

    }

    override fun asyncPrivacyConfig() {
        // The fetch runs after init has returned. A changed version sets isPrivacyUpdate and
        // stores the new version and url; a null response or an exception stores nothing.
        CoroutineScope(Dispatchers.Default).launch {
            try {
                val rsp: PrivacyResp? =
                    Axis.getService(NetCenterService::class.java)?.getPrivacyConfigAsync()?.await()
                if (rsp != null) {
                    AppLog.log(LogFileWriter.instance, "隐私协议同步成功")
                    // Example: stored version 3 and server version 4 set the flag and store 4; a
                    // second response of 4 writes nothing.
                    if (rsp.version != KvStore.defaultStore().getString("privacy_version")) {
                        KvStore.defaultStore().putBoolean("isPrivacyUpdate", true)
                        KvStore.defaultStore().putString("privacy_version", rsp.version)
                        KvStore.defaultStore().putString("privacy_url", rsp.url)
                    }
                }
            } catch (e: Exception) {
                AppLog.log(LogFileWriter.instance, "隐私协议访问失败")
            }
        }
    }

    override suspend fun initLocalData(context: Context) {

        // Film data is loaded even without consent; the quiet login needs stored consent.
        initFilmData(context)
        if (AppPreferences.instance.isCheckPrivacy) {
            loginQuietly(context.applicationContext as Application)
        }

    }

    override suspend fun initRemoteData(activity: FragmentActivity) {
        // The config response is requested before the film list, and its result is not kept here.
        Axis.getService(OvoService::class.java)?.getConfigRspData(activity.resources)
        val filmRsp = Axis.getService(OvoService::class.java)?.getFilmInfoRspData(activity.resources)
        // Stays empty when the film response is null, and GoodService is still called with the
        // empty list.
        var allFilmList = mutableListOf<FilmInfoRspItem>()
        if (filmRsp != null) {
            allFilmList.addAll(filmRsp)
            syncFilmList(filmRsp)
        }

        Axis.getService(GoodService::class.java)?.setGoodByOvoRsp(activity,allFilmList)

        // Leftover download cleanup runs after the sync, and auto download starts only for a
        // logged-in user.
        clearOldDownloadDir()
        if (UserSession.isLogin){
            Axis.getService(DownloadFilmService::class.java)?.autoStartDownloadFilm()
        }
    }

    override fun initThirdPartyLibrary(context: Context,privacyAgree:Boolean) {
        // These two run in both cases; with privacyAgree false nothing else starts.
        configureHttp()
        initAppConfig()
        if (privacyAgree) {
            // Must come before preloadSubscriptionConf, which reads the flag this sets.
            checkForegroundIfMainProcess(context)
            preloadSubscriptionConf()
            WechatManager.getInstance().init(context, WechatConfig.APP_ID, WechatConfig.APP_SECRET)
            Axis.getService(PushService::class.java)?.initPush(context, PushConfig())
            initStatistics(context)
            // After the statistics SDKs: the request headers' hdid is their client id.
            Axis.getService(NetCenterService::class.java)?.privacyConfirmInit(privacyAgree)
            Axis.getService(LocationService::class.java)?.initPrivacyCheck(context, privacyAgree)
        }
    }

    /**
     * Starts both statistics SDKs and hands the app's events to Hiido. The report host is the API
     * server of the fimo.api.url setting ("host:port") when it is set, else each SDK's own host.
     */
    private fun initStatistics(context: Context) {
        val host = System.getProperty("fimo.api.url")?.substringAfter("://")?.trimEnd('/')
        Axis.getService(IHiidoService::class.java)?.run {
            // Hiido gets the package name as app id and the same host as its test server.
            init(context, HiidoConfig().apply { appId = context.packageName; testServer = host })
            getHiidoSdk().enable()
        }
        HiidoSDK.configureHosts(host, null)
        HiidoSDK.getInstance().initWithAppInfo(context, context.packageName, null, null, InitInfo())
        HiidoSDK.getInstance().enable()
        // Registered after both SDKs are enabled, so later dispatched events reach HiidoStatsImpl.
        StatisticsDispatcher.getInstance().registerService(HiidoStatsImpl::class.java, HiidoStatsImpl())
    }

    private fun checkForegroundIfMainProcess(context: Context) {
        if (isMainProcess(context)) {
            checkForegroundLaunch(context)
        }
    }




    /**
     * 将远程同步的胶片写入到本地数据库：新胶片插入，已有胶片按远程数据更新
     */
    private fun syncFilmList(filmRspItemList: List<FilmInfoRspItem>) {
        // An empty list returns before any key or database read.
        if (filmRspItemList.isEmpty()) {
            return
        }

        // VIP status is asked only after a download has been started; otherwise it stays false and
        // no old folder is deleted.
        var isVipValid = false
        if (KvStore.group("Download")
                .getBoolean("hadStartDownload")
        ) {
            isVipValid = Axis.getService(UserCenterService::class.java)?.isVIP == true
        }

        filmRspItemList.forEach {
            val localFilm =
                AppDataBase.getInstance()?.filmDao?.queryByTip(it.tip ?: "")
            if (localFilm == null) {
                val newFilm = createFilmFromRsp(it)
                newFilm.apply {
                    of = FilmZipManager.localFilmOfDir(newFilm)
                    // New and updated films alike get storeOrder 1000 and an empty expand json.
                    storeOrder = 1000
                    setExpandJsonToField("")
                    // Math.random() is in [0,1), so the index is 1 to 8; for example 0.9 gives
                    // 7.2, truncated to 7, plus 1 is 8.
                    albumIndex = (Math.random() * 8).toInt() + 1
                    LogUtils.i(logTag, " filmNew tip:" + newFilm.tip)
                }
                AppDataBase.getInstance()!!.filmDao.insertOrIgnore(newFilm)
            } else {
                // For a VIP whose film has a stored zip url, the old folder goes when the server
                // sends a different non-empty zip url.
                if (isVipValid && localFilm.ofZipUrl.isNotEmpty()) {
                    if (it.effect?.zipUrl != null && it.effect?.zipUrl?.isNotEmpty() == true && it.effect?.zipUrl != localFilm.ofZipUrl) {
                        delOldOfDir(localFilm)
                    }
                }
                val rspToLocalFilm = createFilmFromRsp(it, localFilm)
                rspToLocalFilm.apply {
                    storeOrder = 1000
                    setExpandJsonToField("")
                    // 未登录时，已购买的付费胶片改为试用状态
                    var isSealFilm = SharedPrefsStore.getString(
                        "usercenter@token",
                        ""
                    )!!.isEmpty() && rspToLocalFilm.isPurchase == 1 && rspToLocalFilm.isBuy
                    // The flags change before the folder path is computed, so localFilmOfDir gets
                    // the film in its final state.
                    if (isSealFilm) {
                        rspToLocalFilm.isBuy = false
                        rspToLocalFilm.isTry = true

                    }
                    rspToLocalFilm.of = FilmZipManager.localFilmOfDir(rspToLocalFilm)
                }
                // Every existing film is written back, changed or not.
                AppDataBase.getInstance()!!.filmDao.update(rspToLocalFilm)

            }
        }

    }


}
