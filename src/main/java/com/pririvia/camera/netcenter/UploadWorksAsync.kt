/*
 * Builds a multipart upload of the user's works and sends it through the default service.
 * Plain-text parts carry app and device details plus the contact fields, each image file that
 * still exists goes as an "image" file part, and the matching film tips are joined into one field.
 */
package com.pririvia.camera.netcenter

import com.pririvia.camera.netcenter.api.bean.UploadWorksData
import com.pririvia.camera.netcenter.util.awaitForRequest

import app.camera.util.CommonUtils
import app.camera.util.DeviceUtils
import app.net.api.RetrofitClient


import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import tv.athena.util.RuntimeInfo

internal suspend fun uploadWorksAsync(data: UploadWorksData): Boolean {
    // Holds the text fields keyed by form name, and every value is sent as plain text.
    val map = hashMapOf<String, RequestBody>()
    map["location"] = CommonUtils.getCountryZipCode(RuntimeInfo.sAppContext)
        .toRequestBody("text/plain".toMediaTypeOrNull())
    map["appBundleId"] = CommonUtils.processName(RuntimeInfo.sAppContext)
        .toRequestBody("text/plain".toMediaTypeOrNull())
    map["appVersion"] = CommonUtils.getAppVersionName(RuntimeInfo.sAppContext)
        .toRequestBody("text/plain".toMediaTypeOrNull())
    map["device"] = DeviceUtils.getModel()
        .toRequestBody("text/plain".toMediaTypeOrNull())
    map["hdid"] = CommonUtils.getDeviceId()
        .toRequestBody("text/plain".toMediaTypeOrNull())
    map["wx"] = data.wx.toRequestBody("text/plain".toMediaTypeOrNull())
    map["email"] = data.email.toRequestBody("text/plain".toMediaTypeOrNull())

    // only images whose file still exists are uploaded, each with its film tip
    val fileTipList = ArrayList<String>()
    // These image parts and fileTipList grow in step, so the nth tip belongs to the nth uploaded
    // image.
    val body = arrayListOf<MultipartBody.Part>()
    data.images.forEach {
        if (it.image.exists()) {
            body.add(
                MultipartBody.Part.createFormData(
                    "image",
                    it.image.name,
                    RequestBody.create("multipart/form-data".toMediaTypeOrNull(), it.image),
                )
            )
            fileTipList.add(it.filmTip)
        }
    }
    // Example: images with tips f1 (file exists), f2 (file gone) and f3 (file exists) give two
    // image parts and imageFilmIds "f1,f3". If no image file exists, this field is an empty string
    // and no image parts are sent.
    map["imageFilmIds"] = fileTipList.joinToString(",")
        .toRequestBody("text/plain".toMediaTypeOrNull())

    awaitForRequest(
        RetrofitClient.FACTORY.createDefaultService().uploadWorks(map, body)
    )
    // Returns true once awaitForRequest returns, and the response is not read.
    return true
}
