package com.pririvia.camera.common.api.bean

/**
 * Plain constants with no stored value, so reordering changes only their ordinal.
 */
enum class PermissionType {
    // 相机权限
    CAMERA,
    // 写入权限
    WRITE,
    // 分享权限
    SHARE,
    // 意见反馈权限
    FEEDBACK,
    // 定位权限
    LOCATION,
    // 重要
    IMPORTANT,
    // 推送
    PUSH,
    // 全部
    ALL
}
