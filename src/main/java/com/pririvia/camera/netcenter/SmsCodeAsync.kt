/*
 * Requests an SMS code for a phone number and returns only the time field of the response.
 */
package com.pririvia.camera.netcenter

import com.pririvia.camera.netcenter.api.bean.req.SmsCodeData
import com.pririvia.camera.netcenter.api.bean.req.SmsCodeReq
import com.pririvia.camera.netcenter.util.awaitForRequest

import app.net.api.RetrofitClient

internal suspend fun smsCodeAsync(data: SmsCodeData): Int? {
    // The request carries the value of data.type, not the type object itself.
    val cmd = SmsCodeReq(data.phone, data.type.value)
    return awaitForRequest(
        RetrofitClient.FACTORY.createDefaultService().requestSmsCode(req = cmd),
    ).time
}
