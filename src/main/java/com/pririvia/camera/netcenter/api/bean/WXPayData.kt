/*
 * Holds an IP and a goodId, both required and set once by the constructor.
 */
package com.pririvia.camera.netcenter.api.bean

class WXPayData {
    val ip: String
    val goodId: String

    constructor(ip:String,goodId:String){
        this.ip = ip;
        this.goodId = goodId;
    }
}
