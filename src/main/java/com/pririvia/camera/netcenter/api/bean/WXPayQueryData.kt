/*
 * Wraps a single appOrderId, set once by its only constructor.
 */
package com.pririvia.camera.netcenter.api.bean

class WXPayQueryData {
    val appOrderId:String

    constructor(appOrderId:String){
        this.appOrderId = appOrderId
    }
}
