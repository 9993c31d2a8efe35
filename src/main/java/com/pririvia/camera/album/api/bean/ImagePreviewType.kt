/*
 * Names the three contexts a preview can be opened from.
 */
package com.pririvia.camera.album.api.bean

enum class ImagePreviewType {
    ALBUM, FILMDETAIL, FILMLONGPICTURE
}
