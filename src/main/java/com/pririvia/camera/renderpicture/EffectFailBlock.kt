/*
 * Shows a toast with the render-picture creation error string.
 */
package com.pririvia.camera.renderpicture

import ui.toast.FimoToast

internal suspend fun effectFailBlock() {
    FimoToast.showToast(R.string.renderpicture_create_error)
}
