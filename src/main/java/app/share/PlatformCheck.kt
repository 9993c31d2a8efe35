/*
 * Reports whether WeChat, QQ (full or lite), Weibo and Alipay are present on the device. The first
 * three checks fetch and scan the whole installed-package list on every call. Alipay is detected
 * instead by whether any activity resolves its URI scheme.
 */
package app.share

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri

object PlatformCheck {

    const val WECHAT_PACKAGE = "com.tencent.mm"
    const val QQ_PACKAGE = "com.tencent.mobileqq"
    const val QQLITE_PACKAGE = "com.tencent.qqlite"
    const val WEIBO_PACKAGE = "com.sina.weibo"

    fun isQqInstalled(context: Context): Boolean {
        val pinfo = queryInstalledPackages(context) ?: return false
        pinfo.forEach {
            val name = it.packageName
            // A case-insensitive match on either QQ package, unlike hasPackage, which compares
            // names exactly.
            if (name.equals(QQLITE_PACKAGE, true) || name.equals(QQ_PACKAGE, true)) {
                return true
            }
        }
        return false
    }


    fun isWechatInstalled(context: Context): Boolean {
       return hasPackage(context, WECHAT_PACKAGE)
    }

    fun isWeiboInstalled(context: Context): Boolean {
        return hasPackage(context, WEIBO_PACKAGE)
    }

    fun isAlipayInstalled( context: Context): Boolean {
        val uri = Uri.parse("alipays://platformapi/startApp")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // Non-null only when some activity the package manager can see handles this scheme.
        val componentName = intent.resolveActivity(context.packageManager)
        return componentName != null
    }

    fun logInstallStatus(context: Context) {
        val msg = StringBuilder()
                .append("WeChat: ")
                .append(isWechatInstalled(context))
                .append(" QQ: ")
                .append(isQqInstalled(context))
                .append(" Sina: ")
                .append(isWeiboInstalled(context))
                .append(" Alipays: ")
                .append(isAlipayInstalled(context))
    }

    /**
     * An exact, case-sensitive comparison against each installed package name. It returns false
     * when the list is null.
     */
    private fun hasPackage(context: Context, packageName: String): Boolean {
        val pinfo = queryInstalledPackages(context) ?: return false
        pinfo.forEach {
            if (it.packageName == packageName) return true
        }
        return false
    }

    private fun queryInstalledPackages(context: Context): MutableList<PackageInfo>? {
        // Flags 0 asks for basic PackageInfo only. A null result is allowed for, and callers turn
        // it into false.
        return context.packageManager.getInstalledPackages(0)
    }

}
