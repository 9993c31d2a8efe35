/*
 * Gson-filled holder of status and url; private setters let callers read these fields but not
 * assign them.
 */
package com.pririvia.camera.netcenter.api.bean.resp

import com.google.gson.annotations.SerializedName

class MayDay2021Resp {
    @SerializedName("status")
    var status: Int? = null
        private set

    @SerializedName("url")
    var url: String? = null
        private set
}
