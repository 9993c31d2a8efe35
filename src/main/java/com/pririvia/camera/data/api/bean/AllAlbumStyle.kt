/*
 * Lists the two album styles, 135 and 120, as a plain enum.
 */
package com.pririvia.camera.data.api.bean

/**
 * Description: 相册样式
 */
enum class AllAlbumStyle {
    STYLE_135, STYLE_120
}
