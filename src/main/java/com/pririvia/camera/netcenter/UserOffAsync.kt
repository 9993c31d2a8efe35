/*
 * Logs the user off through the default service and returns the response as a raw ResponseBody.
 */
package com.pririvia.camera.netcenter

import com.pririvia.camera.netcenter.util.awaitForRequest

import app.net.api.RetrofitClient

import okhttp3.ResponseBody

internal suspend fun userOffAsync(): ResponseBody? = awaitForRequest(
        RetrofitClient.FACTORY.createDefaultService().logOff()
)
