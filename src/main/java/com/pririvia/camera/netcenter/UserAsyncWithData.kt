/*
 * Syncs the given user data through the default service without extra headers and returns the user
 * response from awaitForRequest.
 */
package com.pririvia.camera.netcenter

import com.pririvia.camera.netcenter.api.bean.UserCommonRsp
import com.pririvia.camera.netcenter.api.bean.UserSyncData
import com.pririvia.camera.netcenter.util.awaitForRequest

import app.net.api.RetrofitClient

internal suspend fun userAsync(data: UserSyncData): UserCommonRsp? {

    return awaitForRequest(
        RetrofitClient.FACTORY.createDefaultService().syncUser(
            data = data
        )
    )
}
