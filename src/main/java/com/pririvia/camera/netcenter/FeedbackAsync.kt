/*
 * Sends user feedback as one multipart submitFeedback request with an optional image part, a log
 * part named log.txt, and text parts for info, advice, contact, a token and a fixed platform
 * value.
 */
package com.pririvia.camera.netcenter

import com.pririvia.camera.netcenter.api.bean.FeedbackLocalData
import com.pririvia.camera.netcenter.util.awaitForRequest
import com.pririvia.camera.usecenter.api.UserCenterService
import app.net.api.RetrofitClient
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import tv.athena.core.axis.Axis

suspend fun feedbackAsync(data: FeedbackLocalData): Boolean{

    var imageBody: MultipartBody.Part? = null

    // The image part is attached only when a file is set and exists on disk; otherwise null is
    // passed to submitFeedback.
    data.image?.takeIf { it.exists() }?.let {
        imageBody = MultipartBody.Part.createFormData("image",it.name, RequestBody.create(
            "multipart/form-data".toMediaTypeOrNull(), it))
    }


    val logBody = MultipartBody.Part.createFormData("log","log.txt", RequestBody.create(
        "multipart/form-data".toMediaTypeOrNull(), data.log))


    val params = hashMapOf<String, RequestBody>()
    params["info"] = data.getInfo().toRequestBody("text/plain".toMediaTypeOrNull())
    params["advice"] = data.advice.toRequestBody("text/plain".toMediaTypeOrNull())
    params["contact"] = data.contact.toRequestBody("text/plain".toMediaTypeOrNull())

    val userService = Axis.getService(UserCenterService::class.java)
    val user = userService?.getUserInfoFromSp()
    // Falls back to an empty token when the user service or the stored user is missing, so the
    // token part is always sent.
    val token = if(userService != null && user != null) user.token else ""

    params["token"] = token.toRequestBody("text/plain".toMediaTypeOrNull())
    params["platform"] = "2".toRequestBody("text/plain".toMediaTypeOrNull())

    val call = RetrofitClient.getService().submitFeedback(params, imageBody, logBody)

    // The awaited response is discarded, so the function returns true whenever awaitForRequest
    // returns normally, and anything it throws propagates.
    return call.awaitForRequest().let { true }
}
