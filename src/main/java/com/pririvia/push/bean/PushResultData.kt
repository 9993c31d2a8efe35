/*
 * Carries a push result: user identity, platform number, push id and type, protected from
 * shrinking.
 */
package com.pririvia.push.bean

import androidx.annotation.Keep

@Keep
data class PushResultData(
   val userId: UserId,
   val platform: Int,
   val pushid: Long,
   val type: Int
)
