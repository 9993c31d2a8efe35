/*
 * Watches the holiday activity status for an activity and shows the holiday dialog once the status
 * is IN_PROCESS. observeHolidayStatus attaches the observer before asking the controller to load
 * the status. Each IN_PROCESS emission schedules its own dialog launch.
 */
package com.pririvia.camera.camera.ui

import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.common.app.FimoBaseActivity
import com.pririvia.camera.ovo.activity.HolidayActivityController
import com.pririvia.camera.ovo.activity.HolidayActivityStatus
import app.presenter.WebViewPresenter
import kotlinx.coroutines.delay

internal fun observeHolidayStatus(context: FimoBaseActivity) {
    HolidayActivityController.getStatusLiveData().observe(context) { status ->
        onHolidayStatusChanged(context, status)
    }
    HolidayActivityController.loadStatus()
}

internal fun onHolidayStatusChanged(
    context: FimoBaseActivity,
    status: HolidayActivityStatus?
) {
    LogUtils.v("loadStatus statusLiveData.observe ${status?.value}")
    // A null status, or any other status, triggers nothing.
    if (status != null && status == HolidayActivityStatus.IN_PROCESS) {
        checkoutHolidayActivityStatus(context)
    }
}

internal fun checkoutHolidayActivityStatus(context: FimoBaseActivity) {
    // The block runs only while the activity is resumed and waits one second before showing the
    // dialog with a new WebViewPresenter.
    context.lifecycleScope.launchWhenResumed {
        println("checkoutHolidayActivityStatus")
        delay(1000)
        HolidayActivityController.showDialog(
            context,
            WebViewPresenter(context)
        )
    }
}
