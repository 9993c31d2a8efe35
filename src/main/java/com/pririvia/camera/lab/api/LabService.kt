/*
 * The single call opens the lab screen from whatever Context the caller holds.
 */
package com.pririvia.camera.lab.api

import android.content.Context

/**
 * Opens the developer lab screen.
 */
interface LabService {
    fun toLab(context: Context)
}
