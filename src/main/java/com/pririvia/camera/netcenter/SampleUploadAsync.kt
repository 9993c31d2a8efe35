/*
 * Uploads a sample image through createSample along with the sample's text fields and device and
 * app details read at call time. It returns true once the awaited request returns.
 */
package com.pririvia.camera.netcenter

import com.blankj.utilcode.util.NetworkUtils
import com.pririvia.camera.netcenter.api.bean.data.UploadSampleData
import com.pririvia.camera.netcenter.util.awaitForRequest
import app.camera.util.CommonUtils
import app.camera.util.DeviceUtils
import app.net.api.RetrofitClient
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import tv.athena.util.RuntimeInfo

suspend fun sampleUploadAsync(data: UploadSampleData): Boolean{

    val body = MultipartBody.Part.createFormData("image",data.image.name, RequestBody.create(
        "multipart/form-data".toMediaTypeOrNull(), data.image))

    val params = hashMapOf<String, RequestBody>()

    params["desc"] = data.desc.toRequestBody("text/plain".toMediaTypeOrNull())
    // tid is converted with toString so it can be sent as a text part like the others.
    params["tid"] = data.tid.toString().toRequestBody("text/plain".toMediaTypeOrNull())
    params["filmName"] = data.filmName.toRequestBody("text/plain".toMediaTypeOrNull())
    params["filmTip"] = data.filmTip.toRequestBody("text/plain".toMediaTypeOrNull())

    // Passing true asks NetworkUtils for an IPv4 address rather than an IPv6 one.
    params["ip"] = NetworkUtils.getIPAddress(true).toRequestBody("text/plain".toMediaTypeOrNull())
    params["device"] = app.camera.util.DeviceUtils.getModel().toRequestBody("text/plain".toMediaTypeOrNull())
    params["hdid"] = CommonUtils.getDeviceId().toRequestBody("text/plain".toMediaTypeOrNull())
    // Fully qualified because the unqualified DeviceUtils here resolves to the imported
    // app.camera.util class, which the next line uses for the version name.
    params["deviceUuid"] = com.blankj.utilcode.util.DeviceUtils.getUniqueDeviceId().toRequestBody("text/plain".toMediaTypeOrNull())
    params["appVersion"] = DeviceUtils.getVersionName(
            RuntimeInfo.sAppContext).toRequestBody("text/plain".toMediaTypeOrNull())

    val call = RetrofitClient.getService().createSample(params,body)

    return call.awaitForRequest().let { true }
}
