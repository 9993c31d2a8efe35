package com.pririvia.camera.camera.ui

/** No-op callback for the dialog in [CameraActivity.showVerifyPhoneTip]. */
internal object VerifyPhoneTipDialog : () -> Unit by({ })
