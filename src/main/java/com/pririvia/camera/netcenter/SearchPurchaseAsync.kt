/*
 * Fetches the purchase list for the given token through the default service and returns whatever
 * awaitForRequest yields for that call.
 */
package com.pririvia.camera.netcenter

import com.pririvia.camera.netcenter.api.bean.resp.PurchaseResp
import com.pririvia.camera.netcenter.util.awaitForRequest

import app.net.api.RetrofitClient

internal suspend fun searchPurchaseAsync(token: String): ArrayList<PurchaseResp>? {
    return awaitForRequest(
        RetrofitClient.FACTORY.createDefaultService().fetchPurchases(token)
    )
}
