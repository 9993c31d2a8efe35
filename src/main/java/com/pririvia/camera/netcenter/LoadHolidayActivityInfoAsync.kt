/*
 * Requests the holiday activity identified by holidayId from the shared Retrofit service and
 * returns the awaited HolidayActivityResp unchanged.
 */
package com.pririvia.camera.netcenter

import com.pririvia.camera.netcenter.api.bean.resp.HolidayActivityResp
import com.pririvia.camera.netcenter.util.awaitForRequest
import app.net.api.RetrofitClient

suspend fun loadHolidayActivityInfoAsync(holidayId: String): HolidayActivityResp {

    return RetrofitClient.getService().fetchHolidayActivity(holidayId).awaitForRequest()

}
