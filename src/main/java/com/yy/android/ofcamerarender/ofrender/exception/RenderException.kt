package com.yy.android.ofcamerarender.ofrender.exception

/**
 * A render that ended with an error code from the render pipeline instead of a picture.
 */
class RenderException(val code: Int, message: String) : Exception(message)
