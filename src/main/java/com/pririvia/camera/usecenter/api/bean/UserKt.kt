/*
 * Compile-time string constants naming two login types, kept for shared use.
 */
package com.pririvia.camera.usecenter.api.bean

const val LOGIN_TYPE_WX = "wx"
const val LOGIN_TYPE_GOOGLE = "google"
