/*
 * Contract for a service started with a Context through init and stopped through release.
 */
package com.pririvia.camera.appwidget.api

import android.content.Context

import androidx.annotation.Keep

@Keep
interface AppWidgetService {

    fun init(context: Context)

    fun release()
}
