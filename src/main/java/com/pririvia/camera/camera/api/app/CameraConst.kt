/*
 * Holds four string key constants; three values carry a CAMERA_KEY_ prefix, while
 * K_CLOSE_CAMERA_PAGE's value equals its own name.
 */
package com.pririvia.camera.camera.api.app

object CameraConst {

    const val K_CAMERA_FIMO_EXCEPTION = "CAMERA_KEY_EXCEPTION"

    const val K_CLOSE_FILM_BOX = "CAMERA_KEY_CLOSE_FILM_BOX"

    const val K_CAMERA_SET_PICTURE_SIZE = "CAMERA_KEY_SET_PICTURE_SIZE"

    const val K_CLOSE_CAMERA_PAGE = "K_CLOSE_CAMERA_PAGE"
}
