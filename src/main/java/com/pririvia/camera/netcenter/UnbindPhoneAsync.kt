/*
 * Asks the default service to unbind a phone and reports the outcome as a boolean.
 */
package com.pririvia.camera.netcenter

import com.pririvia.camera.netcenter.api.bean.req.PhoneUnbindReq
import com.pririvia.camera.netcenter.util.awaitForRequest

import app.net.api.RetrofitClient

internal suspend fun unbindPhoneAsync(req: PhoneUnbindReq): Boolean {
    awaitForRequest(
        RetrofitClient.FACTORY.createDefaultService().unbindPhone(req = req),
    )
    // The response content is never read, so true only means that awaitForRequest returned.
    return true
}
