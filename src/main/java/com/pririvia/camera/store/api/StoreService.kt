package com.pririvia.camera.store.api

import android.content.Context
import androidx.annotation.Keep

/**
 * Kept so the axis binder can still bind this interface by class after shrinking.
 */
@Keep
interface StoreService {

    /**
     * 进入胶片商店
     */
    fun toStore(context: Context,tabIndex: Int = 0)

    /**
     * 返回相机页
     * filmCameraRoute 相机页路由
     * fromStore 是否来自胶片商店
     * onClose 关闭相机页回调
     */
    suspend fun toCameraPage(context: Context, filmCameraRoute: String, fromStore: Boolean, onClose: () -> Unit)
}
