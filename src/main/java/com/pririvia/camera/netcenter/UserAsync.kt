/*
 * Fetches the current user's data through the default service and returns awaitForRequest's
 * result.
 */
package com.pririvia.camera.netcenter

import com.pririvia.camera.netcenter.api.bean.UserCommonRsp
import com.pririvia.camera.netcenter.util.awaitForRequest

import app.net.api.RetrofitClient

internal suspend fun userAsync(): UserCommonRsp? = awaitForRequest(
    RetrofitClient.FACTORY.createDefaultService().fetchUser()
)
