/*
 * Gson-read result in which status defaults to 0 and statusCode to empty.
 */
package com.pririvia.camera.netcenter.api.bean

import com.google.gson.annotations.SerializedName

class WXPayQueryRep {

    @SerializedName("status")
    var status = 0
        private set

    @SerializedName("statusCode")
    val statusCode = "";
}
