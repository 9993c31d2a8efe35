/*
 * Each getter copies the permission array of one PermissionRequestType into a new list, so callers
 * can keep or change it without touching the enum's array.
 */
package app.camera.core.helper.device.permission

import com.pririvia.camera.base.app.RuntimeContext
import com.pririvia.camera.common.api.bean.PermissionRequestType

/**
 * The runtime permissions asked for each kind of request, taken from PermissionRequestType.
 */
object PermissionUtil {

    @JvmStatic
    fun getCameraPermissionList(): List<String> = PermissionRequestType.CAMERA.permissions.toList()

    @JvmStatic
    fun getLocationPermissionList(): List<String> = PermissionRequestType.LOCATION.permissions.toList()

    /** Storage: above Android 9 it also needs ACCESS_MEDIA_LOCATION. */
    @JvmStatic
    fun getRuntimePermissions(): List<String> =
        (if (RuntimeContext.isAboveAndroid9()) PermissionRequestType.STORAGE_P else PermissionRequestType.STORAGE).permissions.toList()
}
