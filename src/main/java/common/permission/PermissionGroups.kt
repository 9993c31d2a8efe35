/*
 * Groups Android permission names into lists for camera, storage and location, and chooses between
 * the storage list and the media list at run time through RuntimeContext.isAboveAndroid9().
 */
package common.permission

import android.Manifest
import com.pririvia.camera.base.app.RuntimeContext

/**
 * @description 权限组和分组
 */
object PermissionGroups {
    /**
     * Camera 拍照权限
     */
    val cameraPermissions = listOf(
        Manifest.permission.CAMERA
    )
    /**
     * Storage 存储权限（不支持Android Q）
     */
    val storagePermissions = listOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    /**
     * Media 存储权限（支持Android Q）
     */
    val mediaPermissions = listOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_MEDIA_LOCATION
    )
    /**
     * Location 定位权限
     */
    val locationPermissions = listOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    /**
     * 拍照权限组
     */
    val cameraGroup: List<String>
        get() = cameraPermissions

    /**
     * 定位权限组
     */
    val locationGroup: List<String>
        get() = locationPermissions

    /**
     * 所有权限
     */
    val allPermissions: ArrayList<String>
        get() {
            // A fresh list is built on every read, so callers may add to or remove from it without
            // touching the shared lists.
            val permissions = ArrayList<String>()
            // 所有权限
            permissions.addAll(cameraPermissions)
            // Both storage variants hold the two external-storage permissions, and the media one
            // adds ACCESS_MEDIA_LOCATION, so the result has six entries when isAboveAndroid9() is
            // true and five otherwise.
            permissions.addAll(this.runtimePermissions)
            permissions.addAll(locationPermissions)
            return permissions
        }

    /**
     * 动态运行时权限
     * 需要动态申请的
     */
    val runtimePermissions: List<String>
        get() = if (RuntimeContext.isAboveAndroid9()) {
            mediaPermissions
        } else {
            storagePermissions
        }
}
