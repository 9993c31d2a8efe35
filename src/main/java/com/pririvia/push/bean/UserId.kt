/*
 * Identifies a user by app, numeric uid, version, hdid and country; every field is read-only.
 */
package com.pririvia.push.bean

import androidx.annotation.Keep

@Keep
data class UserId(
   val app: String,
   val uid: Int,
   val version: String,
   val hdid: String,
   val country: String
)
