/*
 * Whatever widget ids an update names, it redraws through AppWidgetController.restoreAndUpdate
 * with only the context; the manager and ids are unused.
 */
package com.pririvia.camera.appwidget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context

/**
 * The 2x2 home-screen widget; AppWidgetController draws it from the saved film list.
 */
class AppWidget2x2 : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        AppWidgetController.restoreAndUpdate(context)
    }
}
