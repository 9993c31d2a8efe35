/*
 * Facade over the permission helpers. Query methods delegate to PermissionHelper to report denied,
 * always-denied or rationale permissions. Request methods return objects built by factories for
 * runtime permissions and overlay permission, and a SettingRequest for the system settings page.
 */
package tv.athena.util.permissions

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import tv.athena.util.permissions.helper.PermissionHelper
import tv.athena.util.permissions.overlay.OverlayRequestFactory
import tv.athena.util.permissions.request.IPermissionRequest
import tv.athena.util.permissions.request.PermissionRequestFactory
import tv.athena.util.permissions.setting.ISettingRequest
import tv.athena.util.permissions.setting.SettingRequest

object PermissionUtil {

    @TargetApi(23)
    fun getAlwaysDeniedPermissions(
        activity: Activity,
        vararg deniedPermissions: String
    ): List<String> {
        return PermissionHelper.getAlwaysDeniedPermissions(
            activity,
            *deniedPermissions
        )
    }

    /**
     * This method has no API annotation and accepts any Context. It returns whatever
     * PermissionHelper reports as denied among the given permissions.
     */
    fun getDeniedPermissions(context: Context, vararg permissions: String): List<String> {
        return PermissionHelper.getDeniedPermissions(context, *permissions)
    }

    @TargetApi(23)
    fun getRationalePermissions(
        activity: Activity,
        vararg permissions: String
    ): List<String>{
        return PermissionHelper.getRationalePermissions(activity, *permissions)
    }

    @TargetApi(23)
    fun hasAlwaysDeniedPermission(
        activity: Activity,
        vararg deniedPermissions: String
    ):Boolean{
        return PermissionHelper.hasAlwaysDeniedPermission(activity, *deniedPermissions)
    }

    /**
     * 悬浮窗权限
     */
    fun requestOverlayPermission(fragmentActivity: FragmentActivity): IPermissionRequest<Unit> {
        return OverlayRequestFactory.createOverlayRequest(fragmentActivity)
    }

    /**
     * 运行时权限
     */
    fun requestPermissions(
        fragmentActivity: FragmentActivity,
        vararg permissions: String
    ): IPermissionRequest<List<String>> {
        // The vararg array is passed without spreading, so the factory receives the Array<out
        // String> itself.
        return PermissionRequestFactory.createRequestFactory(fragmentActivity, permissions)
    }

    /**
     * 进入系统设置页
     */
    fun requestSettingPage(fragmentActivity: FragmentActivity): ISettingRequest = SettingRequest(fragmentActivity)
}
