/*
 * Exposes Flutter setup plus the call-in API and task listener manager, either of which may be
 * null.
 */
package com.pririvia.flutter.api

import androidx.annotation.Keep
import com.pririvia.flutter.api.listener.IVideoTaskListenerManager

@Keep
interface IVideoFlutterService {

    fun initFlutter()

    fun andCallFlutterAPI():IAndCallFlutter?

    fun videoTaskListenerManager(): IVideoTaskListenerManager?
}
