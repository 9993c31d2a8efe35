/*
 * Fetches the subscription configuration from the shared Retrofit service and returns the awaited
 * SubscriptionConfigDto without further processing.
 */
package com.pririvia.camera.netcenter

import com.pririvia.camera.netcenter.api.bean.SubscriptionConfigDto
import com.pririvia.camera.netcenter.util.awaitForRequest
import app.net.api.RetrofitClient

suspend fun getProductConfigAsync(): SubscriptionConfigDto {

    return RetrofitClient.getService().fetchSubscriptionConfig().awaitForRequest()

}
