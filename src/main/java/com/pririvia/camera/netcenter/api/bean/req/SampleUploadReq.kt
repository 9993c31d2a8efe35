/*
 * Holds two string arrays; data-class equals and hashCode compare arrays by identity, not by
 * contents.
 */
package com.pririvia.camera.netcenter.api.bean.req

data class SampleUploadReq(
    val filmNameList:Array<String>,
    val imageList:Array<String>
)
