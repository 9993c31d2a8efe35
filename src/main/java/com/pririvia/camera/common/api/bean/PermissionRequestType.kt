/*
 * Groups Android permission strings by request kind, so one kind can ask for several permissions
 * in a single request.
 */
package com.pririvia.camera.common.api.bean

import android.Manifest

/**
 * The vararg is exposed as an Array<String> in declaration order; STORAGE_P repeats the two
 * STORAGE permissions and adds media location access.
 */
enum class PermissionRequestType(vararg val permissions: String) {
    // 相机权限
    CAMERA(Manifest.permission.CAMERA),
    // 存储权限
    STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), 
    // 存储权限
    STORAGE_P(Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_MEDIA_LOCATION),
    // 麦克风权限
    MICROPHONE(Manifest.permission.RECORD_AUDIO),
    // 拨打电话
    CALL_PHONE(Manifest.permission.CALL_PHONE),
    // 读取手机标识
    PHONE_STATE(Manifest.permission.READ_PHONE_STATE),
    // 定位权限
    LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
}
