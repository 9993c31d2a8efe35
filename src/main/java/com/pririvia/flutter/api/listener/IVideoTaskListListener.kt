/*
 * Callback through which a task list request delivers video information as VideoFilterData.
 */
package com.pririvia.flutter.api.listener

import androidx.annotation.Keep
import com.pririvia.flutter.imp.VideoFilterData

@Keep
interface IVideoTaskListListener {
    /**
     * 视频的信息
     */
    fun videoTaskList( videoData: VideoFilterData)

}
