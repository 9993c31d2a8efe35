/*
 * One input photo for render and renderToFile: a path plus its angle.
 */
package com.pririvia.camera.renderpicture.api.bean

data class RenderOrgPhoto(val path: String, val angle: Int)
