/*
 * Gives album code one shared key string through K_FINISH.
 */
package com.pririvia.camera.album.api

object AlbumConst {
    const val K_FINISH = "ALBUM_KEY_FINISH"
}
