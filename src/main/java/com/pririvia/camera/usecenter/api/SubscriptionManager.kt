/*
 * Declares the subscription operations: reading the user's subscription, preloading, fetching and
 * clearing a subscription config, and running a subscription payment whose type, refresh flag and
 * optional dismiss callback are passed in and whose outcome comes back as a PurchaseResult.
 */
package com.pririvia.camera.usecenter.api

import androidx.fragment.app.FragmentActivity
import com.pririvia.camera.netcenter.api.bean.SubscriptionConfigDto
import com.pririvia.camera.netcenter.api.bean.data.UserSubscription
import com.pririvia.camera.usecenter.api.bean.PurchaseResult

interface SubscriptionManager {
    suspend fun getUserSubscription(activity: FragmentActivity):UserSubscription?

    suspend fun preLoadSubscriptionConfig()

    suspend fun subscribePay(
        activity: FragmentActivity, type: Int, refresh:Boolean = false, onDismiss: (() -> Unit)? = null
    ): PurchaseResult

    suspend fun clearSubscriptionConfig()

    suspend fun getSubscriptionConfigDto():SubscriptionConfigDto?
}
