/*
 * Records a show event built from the response's type and content, then builds a StartPopDialog
 * around resp.pop with two callbacks: one logs a second event and navigates by type and content,
 * and the other flips the dialog's today-show-none flag and marks the pop as shown.
 */
package com.pririvia.camera.camera.ui

import app.camera.util2.StartPopDate
import app.stats.StatisticsDispatcher
import com.pririvia.camera.common.widget.StartPopDialog
import com.pririvia.camera.netcenter.api.bean.resp.StartPopConfigResp
import java.util.HashMap

/**
 * Flow body for [CameraActivity.showStartPopDialog].
 * Logs the show event and shows the startup pop dialog.
 */
internal fun startPopDialogFlow(resp: StartPopConfigResp, activity: CameraActivity) {
    val params = HashMap<String, String>()
    // A null type or content is sent as an empty string in both events.
    params["key1"] = resp.type ?: ""
    params["key2"] = resp.content ?: ""
    StatisticsDispatcher.getInstance().logEventWithParams("10004", "1001", params)
    StartPopDialog(
        activity,
        resp.pop!!,
        {
            val jumpParams = HashMap<String, String>()
            jumpParams["key1"] = resp.type ?: ""
            jumpParams["key2"] = resp.content ?: ""
            StatisticsDispatcher.getInstance().logEventWithParams("10004", "1002", jumpParams)
            activity.handleNavigation(resp.type, resp.content)
        },
        { dialog ->
            dialog.setTodayShowNone(!dialog.todayShowNone())
            StartPopDate.markShownToday()
            activity.isStartPopShown = true
        }
    )
}
