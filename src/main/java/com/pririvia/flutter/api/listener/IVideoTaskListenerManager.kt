package com.pririvia.flutter.api.listener

import androidx.annotation.Keep

/**
 * 视频任务上传监听
 */
@Keep
interface IVideoTaskListenerManager: IVideoTaskListener {

    /**
     * 注册监听
     */
    fun registerListener(listener: IVideoTaskListener)

    /**
     * 取消注册监听
     */
    fun unRegisterListener(listener: IVideoTaskListener)

}
