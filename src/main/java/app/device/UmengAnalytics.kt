/*
 * Wraps Umeng analytics setup. preInitUmeng calls UMConfigure.preInit with the app key and
 * channel. initUmeng runs the full init as a phone device, switches page collection to legacy auto
 * mode and enables SDK logging only in debuggable builds.
 */
package app.device

import android.content.Context
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import tv.athena.util.RuntimeInfo

object UmengAnalytics {
    var cachedKey = ""

    fun initUmeng(context: Context, appKey: String, channel: String, secret: String) {
        UMConfigure.init(
            context, appKey,
            channel,
            UMConfigure.DEVICE_TYPE_PHONE, secret
        )
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_AUTO)

        UMConfigure.setLogEnabled(RuntimeInfo.sIsDebuggable)
    }

    fun preInitUmeng(context: Context, appKey: String, channel: String) {
        UMConfigure.preInit(
            context, appKey,
            channel
        )
    }
}
