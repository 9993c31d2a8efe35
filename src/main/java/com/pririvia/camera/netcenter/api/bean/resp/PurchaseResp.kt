/*
 * Immutable Gson-mapped product record; property names differ from JSON keys, for example goodId
 * fills filmTip.
 */
package com.pririvia.camera.netcenter.api.bean.resp

import com.google.gson.annotations.SerializedName

data class PurchaseResp (
        @SerializedName("goodId")
        val filmTip:String?,
        @SerializedName("goodName")
        val filmName:String?,
        @SerializedName("goodPrice")
        val price:Float =  0f,
        @SerializedName("tagName")
        val tagName:String?,
        @SerializedName("pay")
        val pay:String?,
        @SerializedName("photo")
        val photo:Int =  0 ,   //照片数
        @SerializedName("time")
        val time:String ="",   //有效期

)
