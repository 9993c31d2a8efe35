/*
 * Wraps a nullable list of video filter tasks in one mutable holder.
 */
package com.pririvia.flutter.imp

import androidx.annotation.Keep
import java.util.ArrayList

@Keep
data class VideoFilterData(
    var data: ArrayList<VideoFilterTask>?
)
