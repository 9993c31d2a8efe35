/*
 * Axis builds a new PushReportService whenever code asks for ReportService.
 */
package com.pririvia.push.api

import app.push.report.PushReportService
import tv.athena.core.axis.AxisProvider

class `ReportService$$AxisBinder` : AxisProvider<ReportService> {
    override fun buildAxisPoint(clazz: Class<ReportService>): ReportService {
        return PushReportService()
    }
}
