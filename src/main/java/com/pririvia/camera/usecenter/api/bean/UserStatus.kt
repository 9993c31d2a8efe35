/*
 * Connection states of the user; DEVICE_OFFLINE makes the base activity show a toast and log out.
 */
package com.pririvia.camera.usecenter.api.bean

import androidx.annotation.Keep

@Keep
enum class UserStatus {
    ONLINE, // 在线
    OFFLINE, // 离线
    DEVICE_OFFLINE, // 设备离线
}
