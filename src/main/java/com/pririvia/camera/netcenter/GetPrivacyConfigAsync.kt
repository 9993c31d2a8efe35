/*
 * Fetches the privacy configuration from the shared Retrofit service and returns the awaited
 * PrivacyResp unchanged.
 */
package com.pririvia.camera.netcenter

import com.pririvia.camera.netcenter.api.bean.resp.PrivacyResp
import com.pririvia.camera.netcenter.util.awaitForRequest
import app.net.api.RetrofitClient

suspend fun getPrivacyConfigAsync(): PrivacyResp{
    return RetrofitClient.getService().fetchPrivacyConfig().awaitForRequest()
}
