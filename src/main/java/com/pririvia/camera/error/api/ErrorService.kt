/*
 * Service contract that Axis resolves to ErrorServiceImpl, kept intact by @Keep.
 */
package com.pririvia.camera.error.api

import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity

@Keep
interface ErrorService {
    fun showError(activity: FragmentActivity)
}
