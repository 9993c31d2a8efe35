/*
 * Read-only app and user descriptor; every field defaults to zero or empty.
 */
package com.dralavo.common

class AppIdentity(
        val appId: Int = 0,
        val userId: Long = 0,
        val userAgent: String = "",
        val deviceId: String = "",
        val country: String = ""
)
