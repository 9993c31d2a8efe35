/*
 * Exception that carries a numeric code alongside its message.
 */
package com.pririvia.camera.netcenter.api.bean

class NetCenterException(
    var code: Int,
    override var message: String
) : Exception()
