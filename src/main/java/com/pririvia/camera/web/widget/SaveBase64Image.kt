/*
 * Saves a bitmap handed over by the web page to the gallery as JPEG, after asking for photo
 * permission. It answers the request's uuid with "1" on success and "0" otherwise.
 */
package com.pririvia.camera.web.widget

import android.graphics.Bitmap
import androidx.fragment.app.FragmentActivity
import app.web.bitmap.BitmapUtils
import com.pririvia.camera.common.api.CommonService
import tv.athena.core.axis.Axis

suspend fun JSSDKImpl.saveBase64Image(bitmap: Bitmap?, jsArgs: JSSDKImpl.SdkArgs) {
    if (bitmap == null) {
        JSSDKImpl.postResult(this, jsArgs.uuidText, "0")
        return
    }
    var isSuccess = false
    val commonService = Axis.getService(CommonService::class.java)
    val isPermission = commonService?.requirePhotosAsync(context as FragmentActivity)
    // A missing service or a denied permission leaves isSuccess false, so "0" is posted.
    if (isPermission == true) {
        isSuccess = BitmapUtils.saveToGallery(bitmap, Bitmap.CompressFormat.JPEG)
    }
    JSSDKImpl.postResult(this, jsArgs.uuidText, if (isSuccess) "1" else "0")
}
