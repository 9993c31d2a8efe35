/*
 * Carries one account's identity, token, profile and subscription data.
 */
package com.pririvia.camera.usecenter.api.bean

import androidx.annotation.Keep
import com.pririvia.camera.netcenter.api.bean.data.UserSubscription

@Keep
data class User(
    val id: String,
    val token: String,
    val name: String,
    val avatar: String,
    val phone: String,
    val subscriptionVip: Boolean = false,
    val loginType: String? = "",
    val subscribe: UserSubscription? = null
) {

    fun checkValid(): Boolean {
        // An empty id or the literal "0" counts as no valid user, which matches the "0" that the
        // base activity reports when the user is null.
        return id.isNotEmpty() && id != "0"
    }
}
