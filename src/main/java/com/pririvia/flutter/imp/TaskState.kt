/*
 * Pairs an optional progress reading and error message with an integer state code.
 */
package com.pririvia.flutter.imp

import androidx.annotation.Keep

@Keep
data class TaskState(
    var progress: Progress?,
    var errorMsg: String?,
    var stateType: Int
)
