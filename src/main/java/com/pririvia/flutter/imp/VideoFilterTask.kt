/*
 * Describes one filter job: task ID, source and destination video paths, current state, thumbnail,
 * film effect and negative path.
 */
package com.pririvia.flutter.imp

import androidx.annotation.Keep
import com.pririvia.flutter.api.pojo.FlutterFilmEffect

@Keep
data class VideoFilterTask(
    var taskId: String?,
    var videoSourcePath: String?,
    var videoDstPath: String?,
    var taskState: TaskState?,
    var thumbPath: String?,
    var filmEffect: FlutterFilmEffect?,
    var negativePath:String = ""
)
