/*
 * Gson-read payment response made of an appOrderId and a nested PayUrl, whose fields map the JSON
 * keys, with every value defaulting to empty.
 */
package com.pririvia.camera.netcenter.api.bean

import com.google.gson.annotations.SerializedName

class WXPayRep {
    @SerializedName("payUrl")
    val payUrl:PayUrl = PayUrl();
    @SerializedName("appOrderId")
    val appOrderId = "";

    class PayUrl{
        /**
         * package is a Kotlin keyword, so the JSON key maps to packageName.
         */
        @SerializedName("package")
        val packageName = ""
        @SerializedName("appid")
        val appid = ""
        @SerializedName("sign")
        val sign = ""
        @SerializedName("partnerid")
        val partnerid = ""
        @SerializedName("prepayid")
        val prepayid = ""
        @SerializedName("noncestr")
        val noncestr = ""
        @SerializedName("timestamp")
        val timestamp = ""
    }
}
