/*
 * Although it takes a generic key, it calls fetchQRCodeConfig with that key and returns the
 * awaited QRCodeResp as is.
 */
package com.pririvia.camera.netcenter

import com.pririvia.camera.netcenter.api.bean.resp.QRCodeResp
import com.pririvia.camera.netcenter.util.awaitForRequest
import app.net.api.RetrofitClient

suspend fun getSysConfigAsync(key: String): QRCodeResp{
    return RetrofitClient.getService().fetchQRCodeConfig(key).awaitForRequest()
}
