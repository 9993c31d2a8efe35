/*
 * Holds app-wide sharing settings in mutable singleton fields: cover image, two image paths, an
 * enable flag and the FileProvider authority. It also configures Umeng and the WeChat, Weibo and
 * QQ Zone keys. getShareFlags builds a bitmask of the share platforms to show. It asks
 * CommonService about privacy consent through Axis and asks PlatformCheck which apps are
 * installed.
 */
package share.util

import android.content.Context
import com.pririvia.camera.common.api.CommonService
import com.pririvia.camera.sharelibrary.R
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import app.share.PlatformCheck
import tv.athena.core.axis.Axis
import tv.athena.util.RuntimeInfo

object ShareUtils {
    private const val TAG = "ShareUtils"
    /**
     * The default cover comes from this module's resources and can be replaced through
     * setDefaultCoverResId.
     */
    var coverResId = R.drawable.default_cover_bg
    private const val TEMP_FOLDER = "temp"
    var pathOne = ""
    var pathTwo = ""
    var sharingEnabled = true

    var fileProvider = ""

    fun configureWeixin(id: String, key: String) {
        PlatformConfig.setWeixin(id, key)
    }

    fun configureSinaWeibo(id: String, key: String) {
        PlatformConfig.setSinaWeibo(id, key, "http://sns.whalecloud.com")
    }

    fun configureQQZone(id: String, key: String) {
        PlatformConfig.setQQZone(id, key)
    }

    fun initUmeng(context: Context, appKey: String, channel: String, secret: String) {
        // Umeng is initialised as a phone device with the given key, channel and secret.
        UMConfigure.init(context, appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, secret);
        // 启用日志, 非调试版关闭日志
        UMConfigure.setLogEnabled(RuntimeInfo.sIsDebuggable)
    }

    fun setDefaultCoverResId(resId: Int) {
        coverResId = resId
    }

    /**
     * @param path1 大图的path
     * @param path2 小图的path
     */
    fun setPaths(path1: String, path2: String) {
        this.pathOne = path1
        this.pathTwo = path2
    }

    fun setSharingEnabledFlag(enable: Boolean) {
        sharingEnabled = enable
    }

    fun setFileProviderAuthority(fileProvider: String) {
        this.fileProvider = fileProvider
    }

    /**
     * 根据各平台是否可用计算分享平台标志，未同意隐私协议时返回 -1
     */
    fun getShareFlags(context: Context): Int {
        // A missing CommonService is treated the same as no consent, and -1 is returned.
        val service = Axis.getService(CommonService::class.java)
        if (service == null || !service.checkPrivacyAgree()) {
            return -1
        }

        // 是否显示微信好友和朋友圈
        val isShowWechat = PlatformCheck.isWechatInstalled(context)
        // 是否显示QQ和QQ空间
        val isShowQQ = PlatformCheck.isQqInstalled(context)
        // 是否显示微博
        val isShowWeibo = PlatformCheck.isWeiboInstalled(context)

        // Bit 32 is always set. WeChat adds 4 and 8, QQ adds 1 and 2, and Weibo adds 16.
        var ret = 32
        if (isShowWechat) {
            ret = ret or 4 or 8
        }
        if (isShowQQ) {
            ret = ret or 1 or 2
        }

        // For example, with only WeChat and Weibo installed the result is 32|4|8|16 = 60, and with
        // only QQ it is 35.
        return if (isShowWeibo) ret or 0x10 else ret

    }
}
