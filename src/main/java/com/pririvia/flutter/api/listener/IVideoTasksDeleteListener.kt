package com.pririvia.flutter.api.listener

import androidx.annotation.Keep

/**
 * 删除任务回调
 */
@Keep
interface IVideoTasksDeleteListener {

    /**
     * 删除回调
     */
    fun onTaskDelete(isSuccess: Boolean)
}
