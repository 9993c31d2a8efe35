/*
 * init takes an Application rather than any Context, and setApmReporter's nullable parameter lets
 * callers pass null.
 */
package tv.athena.feedback.api

import android.app.Application
import apm.reporter.sdk.api.core.ApmReporter2

/**
 * Sends user feedback with the app's log files to the feedback server.
 */
interface IFeedbackService {
    fun init(application: Application)

    fun setApmReporter(apmReporter: ApmReporter2?)

    fun sendNewLogUploadFeedback(feedbackData: FeedbackData)
}
