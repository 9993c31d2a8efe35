/*
 * Uploads one photo with its filmTip and filmName as multipart text parts to the URL given in
 * data.url. It returns the raw ResponseBody from the awaited uploadFile call, so callers parse it
 * themselves.
 */
package com.pririvia.camera.netcenter

import com.pririvia.camera.netcenter.api.bean.data.UploadPhotoData
import com.pririvia.camera.netcenter.util.awaitForRequest
import app.net.api.RetrofitClient
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

suspend fun photoUploadAsync(data: UploadPhotoData): ResponseBody {
    val params = hashMapOf<String, RequestBody>()

    params["filmTip"] = data.filmTip.toRequestBody("text/plain".toMediaTypeOrNull())
    params["filmName"] = data.filmName.toRequestBody("text/plain".toMediaTypeOrNull())

    // The image part reuses the file's own name as the upload filename.
    val body = MultipartBody.Part.createFormData("image",data.image.name, RequestBody.create(
        "multipart/form-data".toMediaTypeOrNull(), data.image))

    return RetrofitClient.getService().uploadFile(data.url, params, body).awaitForRequest()
}
