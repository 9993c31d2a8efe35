/*
 * Holds one shared integer request code for the long-picture feature.
 */
package com.pririvia.camera.lordevo.api.app

/**
 * 长图常量
 *
 */
object LongPicConst {
    const val LONG_PIC_REQUEST_CODE = 10
}
