/*
 * Copies a filter task's output video to a new .mp4 camera path on the IO dispatcher, then adds
 * the copy to the media store only when the task state carries progress.
 */
package com.pririvia.camera.album.ui.activity

import app.device.VideoUtils
import com.pririvia.flutter.imp.VideoFilterTask
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.athena.util.RuntimeInfo

internal suspend fun downloadVideoTask(task: VideoFilterTask) {
    withContext(Dispatchers.IO) {
        val cameraVideoPath = VideoUtils.getVideoPath(".mp4")
        VideoUtils.copyFile(File(task.videoDstPath).absolutePath, cameraVideoPath)
        // The `!!` throws when the task has no state, so callers must pass a task whose state is
        // set.
        val filteredTaskState = task.taskState!!
        filteredTaskState.progress?.run {
            VideoUtils.insertVideoToMediaStore(cameraVideoPath, RuntimeInfo.sAppContext, total)
        }
    }
}
