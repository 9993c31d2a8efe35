/*
 * Holds a reply's integer code and message text, kept by @Keep through shrinking.
 */
package com.pririvia.push.api.bean

import androidx.annotation.Keep

@Keep
data class PushResponse(
   val code: Int,
   val msg: String
)
