/*
 * SUPER is 1 and LOW is 4, so smaller nonzero levels rank higher; NONE is 0.
 */
package com.pririvia.camera.common.bean

enum class DeviceLevel(val level: Int) {
    NONE(0),
    SUPER(1), // 超高
    HIGH(2),
    MEDIUM(3),
    LOW(4); // 低
}
