/*
 * Holds the string keys for RxBus events between the store and the camera page.
 */
package com.pririvia.camera.store.api.config

object StoreConst {

    /**
     * 通知关闭相机页的 Rxbus key
     */
    const val K_CLOSE_CAMERA_PAGE = "K_CLOSE_CAMERA_PAGE"

    /**
     * 使用
     */
    const val K_STORE_USE_FILM = "STORE_KEY_USE_FILM"

    /**
     * 试用
     */
    const val K_STORE_TRY_FILM = "STORE_KEY_TRY_FILM"
}
