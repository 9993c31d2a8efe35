/*
 * Fetches the start-pop configuration through fetchStartPopConfig on the shared Retrofit service
 * and returns the awaited response unchanged.
 */
package com.pririvia.camera.netcenter

import com.pririvia.camera.netcenter.api.bean.resp.StartPopConfigResp
import com.pririvia.camera.netcenter.util.awaitForRequest
import app.net.api.RetrofitClient

suspend fun getStartPopConfigAsync(): StartPopConfigResp{
    return RetrofitClient.getService().fetchStartPopConfig().awaitForRequest()
}
