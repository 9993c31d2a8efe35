package com.pririvia.camera.location.api.bean

/**
 * A location fix in degrees.
 */
data class MLocation(val latitude: Double, val longitude: Double)
