/*
 * Bundles a user identity, platform, push token and mobileInfo text; platform is Any, accepting
 * Int or String.
 */
package com.pririvia.push.bean

import androidx.annotation.Keep

@Keep
data class PushTokenData(
   val userId: UserId,
   val platform: Any,
   val token: String,
   val mobileInfo: String
)
