/*
 * A no-argument callback that shows the new-package tip on the main thread, and skips it if the
 * activity is already finishing.
 */
package com.pririvia.camera.camera.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ShowNewPkgTipAction(private val activity: CameraActivity) : () -> Unit {
    override fun invoke() {
        CoroutineScope(Dispatchers.Main).launch {
            if (activity.isFinishing) {
                return@launch
            }
            activity.showTipForNewPkg()
        }
    }
}
