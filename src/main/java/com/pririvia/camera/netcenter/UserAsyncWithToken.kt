/*
 * Syncs user data with the token sent as a header and returns awaitForRequest's result.
 */
package com.pririvia.camera.netcenter

import com.pririvia.camera.netcenter.api.bean.UserCommonRsp
import com.pririvia.camera.netcenter.api.bean.UserSyncData
import com.pririvia.camera.netcenter.util.awaitForRequest

import app.net.api.RetrofitClient

internal suspend fun userAsync(token: String, data: UserSyncData): UserCommonRsp? {
    // This map holds only the token entry, and createService receives it in place of the default
    // service that the other userAsync overload uses.
    val headers = hashMapOf<String, String>()
    headers["token"] = token

    return awaitForRequest(
        RetrofitClient.FACTORY.createService(headers).syncUser(
            data = data
        )
    )
}
