/*
 * Mutable Gson-mapped holder for promotion data; some JSON keys differ from property names, for
 * example promoteID fills id.
 */
package com.pririvia.camera.netcenter.api.bean.resp

import com.google.gson.annotations.SerializedName

class HolidayActivityResp {
    @SerializedName("promoteID")
    var id: Int? = 0

    @SerializedName("status")
    var status: Int? = null

    @SerializedName("url")
    var url: String? = null

    @SerializedName("showTimes")
    var showTimes: Int? = 0

    @SerializedName("promote")
    var promote: Array<String>? = null

    /**
     * Prints promote as its element count, or as null when the array is absent.
     */
    override fun toString(): String {
        return "HolidayActivityResp id:$id,status:$status,url:$url,showTimes:$showTimes,promote:${promote?.size}"
    }
}
