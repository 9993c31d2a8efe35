/*
 * Logs a user in with the given login data through the default service and returns the user
 * response from awaitForRequest.
 */
package com.pririvia.camera.netcenter

import com.pririvia.camera.netcenter.api.bean.UserCommonRsp
import com.pririvia.camera.netcenter.api.bean.UserLoginData
import com.pririvia.camera.netcenter.util.awaitForRequest

import app.net.api.RetrofitClient

internal suspend fun userLoginAsync(data: UserLoginData): UserCommonRsp? {

    return awaitForRequest(
        RetrofitClient.FACTORY.createDefaultService().login(
            data = data
        )
    )
}
