/*
 * Suspends on a Retrofit Call and returns its body, converting any HTTP error status into a
 * NetCenterException; other failures propagate unchanged.
 */
package com.pririvia.camera.netcenter.util

import com.pririvia.camera.netcenter.api.bean.NetCenterException
import com.pririvia.camera.usecenter.api.bean.UserStatus
import com.pririvia.camera.usecenter.api.event.UserStatusChangedEvent
import retrofit2.Call
import retrofit2.HttpException
import retrofit2.await
import tv.athena.core.sly.Sly

/**
 * 发送http请求
 */
@JvmName("awaitCallForRequest")
suspend fun <T : Any> Call<T>.awaitForRequest(): T = awaitForRequest(this)

suspend fun <T : Any> awaitForRequest(call: Call<T>): T {
    try {
        return call.await()
    } catch (httpException: HttpException) {
        // The error body can be read only once, so it is kept for both uses below.
        val errBodyString = httpException.response()?.errorBody()?.string() ?: ""
        val errCode = httpException.code()
        // Only this exact pair also broadcasts DEVICE_OFFLINE before throwing.
        if (errCode == 401 && errBodyString == "device-offline") {
            Sly.postMessage(UserStatusChangedEvent(UserStatus.DEVICE_OFFLINE))
        }

        throw NetCenterException(errCode, errBodyString)
    }
}
