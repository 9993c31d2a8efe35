/*
 * Implements IFeedbackService, registered through the ServiceRegister annotation, by passing each
 * call to the FeedbackImpl singleton, so every instance shares the same receiver flag, current
 * task and reporter. Sending feedback first logs a fixed version string at info level.
 */
package tv.athena.feedback.hide

import android.app.Application
import apm.reporter.sdk.api.core.ApmReporter2
import tv.athena.annotation.ServiceRegister
import tv.athena.feedback.api.FeedbackData
import tv.athena.feedback.api.IFeedbackService
import tv.athena.klog.api.KLog

@ServiceRegister(serviceInterface = IFeedbackService::class)
class FeedbackService : IFeedbackService {

    override fun init(application: Application) {
        FeedbackImpl.init(application)
    }

    override fun setApmReporter(apmReporter: ApmReporter2?) {
        FeedbackImpl.apmReporter = apmReporter
    }

    override fun sendNewLogUploadFeedback(feedbackData: FeedbackData) {
        KLog.i(TAG, "version: 1.3.0")
        FeedbackImpl.sendNewLogUploadFeedback(feedbackData)
    }

    companion object {
        private const val TAG = "FeedbackService"
    }


}
