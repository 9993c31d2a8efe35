/*
 * Fetches the testTimes system config and always stores it as an int under sp_key_trail_times,
 * with 1 as the fallback.
 */
package com.pririvia.camera.camera.ui

import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.netcenter.api.NetCenterService
import app.file.PreferenceUtil
import tv.athena.core.axis.Axis

internal suspend fun fetchTrailTimesConfig() {
    var config = 1
    try {
        val result = Axis.getService(NetCenterService::class.java)
            ?.getSysConfigAsync("testTimes")
            ?.await()
        val data = result?.data
        if (data != null) {
            config = data.toInt()
        }
    } catch (e: Exception) {
        LogUtils.iTag("CameraActivity", "fetchTrailTimesConfig exception ${e.message}")
    }
    LogUtils.iTag("CameraActivity", "fetchTrailTimesConfig result $config")
    PreferenceUtil.putIntByKey("sp_key_trail_times", config)
}
