/*
 * Gathers the user's feedback fields and an optional image, and serializes device and app details
 * to JSON. getInfo builds a map of manufacturer, model, app version, device ID, system version,
 * country and language, plus fixed environment flags, and returns it as a JSON string. The log
 * file's path is read from the LogFileWriter singleton once, when the object is built.
 */
package com.pririvia.camera.netcenter.api.bean

import app.camera.util.DeviceUtils
import app.device.LogFileWriter
import com.blankj.utilcode.util.LanguageUtils
import com.blankj.utilcode.util.DeviceUtils as UtilDeviceUtils

import java.io.File

import org.json.JSONObject

import tv.athena.util.RuntimeInfo

class FeedbackLocalData(
    var bugType: String,
    var filmName: String?,
    var advice: String,
    var contact: String,
    var image: File?
) {
    val log = File(LogFileWriter.instance.getLogFilePath())

    fun getInfo(): String {
        // The environment flags are constant strings; country and language come from the app
        // context and the system locale.
        val infoMap = mapOf<String, String>(
            "deviceName" to "${UtilDeviceUtils.getManufacturer()}(${UtilDeviceUtils.getModel()})",
            "deviceModelName" to "${DeviceUtils.getBrand()} ${DeviceUtils.getModel()}",
            "appVersionShort" to DeviceUtils.getVersionName(RuntimeInfo.sAppContext),
            "UUID" to UtilDeviceUtils.getUniqueDeviceId(),
            "systemVersion" to UtilDeviceUtils.getSDKVersionName(),
            "systemName" to "Android",
            "systemModel" to DeviceUtils.getModel(),
            "appBundleId" to RuntimeInfo.sAppContext.packageName,
            "isProductionEnv" to "YES",
            "isUseTest" to "NO",
            "isNotPurchase" to "NO",
            "countryCode" to DeviceUtils.getCountry(RuntimeInfo.sAppContext),
            "language" to LanguageUtils.getSystemLanguage().language
        )
        return JSONObject(infoMap).toString()
    }
}
