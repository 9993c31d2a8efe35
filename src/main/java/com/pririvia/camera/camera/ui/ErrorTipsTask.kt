/*
 * Has the error service, when present, show its error tips on the activity.
 */
package com.pririvia.camera.camera.ui

import com.pririvia.camera.error.api.ErrorService
import tv.athena.core.axis.Axis

internal fun showErrorTipsTask(activity: CameraActivity) {
    Axis.getService(ErrorService::class.java)?.showError(activity)
}
