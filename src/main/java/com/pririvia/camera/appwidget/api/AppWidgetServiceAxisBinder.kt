/*
 * Supplies AppWidgetService to the AxisProvider lookup; each buildAxisPoint call builds a new
 * AppWidgetServiceImpl and ignores the requested class.
 */
package com.pririvia.camera.appwidget.api

import app.widget.AppWidgetServiceImpl

import tv.athena.core.axis.AxisProvider

class `AppWidgetService$$AxisBinder` : AxisProvider<com.pririvia.camera.appwidget.api.AppWidgetService> {

    override fun buildAxisPoint(clazz: Class<com.pririvia.camera.appwidget.api.AppWidgetService>): com.pririvia.camera.appwidget.api.AppWidgetService {
        return AppWidgetServiceImpl()
    }
}
