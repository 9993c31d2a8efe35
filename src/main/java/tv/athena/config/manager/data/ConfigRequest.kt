/*
 * Gathers the parameters for a config fetch: the caller sets service code, version, mode and
 * extras, and the app version, channel, network name and device details are read from the platform
 * when the object is built. praseRequestMap flattens all of them into one string map, with params
 * taking precedence.
 */
package tv.athena.config.manager.data

import android.content.Context
import android.os.Build
import tv.athena.config.manager.AppConfig
import tv.athena.util.AppMetaDataUtil
import tv.athena.util.NetworkUtils
import tv.athena.util.RuntimeInfo
import tv.athena.util.VersionUtil

class ConfigRequest(
    var bssCode: String = AppConfig.mBssCode ,
    var bssVersion: Long = 0L ,  //版本号
    var bssMode: String = "all" ,    //模式
    var extendInfo: String? = "", //扩展信息
    var params: Map<String , String>? = null //外部需要获取额外的数据，可以自行添加
) {

    /**
     * These fields are read once, when the object is built, so later network changes are not seen.
     * Building a request before RuntimeInfo.sAppContext is set throws on the !! dereference.
     */
    private var version = VersionUtil.getLocalVer(RuntimeInfo.sAppContext!!).versionNameWithoutSnapshot //版本号
    private var client = "android"
    private var osVersion = Build.VERSION.RELEASE
    private var market = AppMetaDataUtil.getChannelID(RuntimeInfo.sAppContext !!)
    private var net = NetworkUtils.getNetworkName(RuntimeInfo.sAppContext !!)
    var model = Build.MODEL

    /**
     * 返回HTTP请求需要的参数，params 中的同名值优先
     */
    fun praseRequestMap(): Map<String , String> {

        val requestMap: MutableMap<String , String> = mutableMapOf()

        // A key present in params replaces the built-in value; keys in params outside these nine
        // are copied into the map as well.
        requestMap["bssCode"] = params?.get("bssCode") ?: bssCode
        // For example, with params {"net":"wifi","uid":"7"} the map holds net=wifi and uid=7 plus
        // the other eight built-in values.
        requestMap["bssVersion"] = params?.get("bssVersion") ?: bssVersion.toString()
        requestMap["bssMode"] = params?.get("bssMode") ?: bssMode
        requestMap["version"] = params?.get("version") ?: version
        requestMap["client"] = params?.get("client") ?: client
        requestMap["osVersion"] = params?.get("osVersion") ?: osVersion
        requestMap["market"] = params?.get("market") ?: market
        requestMap["net"] = params?.get("net") ?: net
        requestMap["model"] = params?.get("model") ?: model
        params?.let { requestMap.putAll(it) }

        return requestMap
    }

}
