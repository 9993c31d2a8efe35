/*
 * Both functions return the same value from DeviceUtils.getUniqueDeviceId; getDeviceId only
 * declares it nullable, and getGuid declares it non-null.
 */
package common.util

import com.blankj.utilcode.util.DeviceUtils

/**
 * The id this install reports as its device: utilcode's unique device id, made once from the
 * Android id (or a random UUID) and kept in its preferences.
 */
object DeviceIdUtils {

    @JvmStatic
    fun getDeviceId(): String? = DeviceUtils.getUniqueDeviceId()

    @JvmStatic
    fun getGuid(): String = DeviceUtils.getUniqueDeviceId()
}
