/*
 * Declares the launcher-opening contract: a caller picks a plain start, a start that carries a
 * film tip, or a start for a push action.
 */
package com.pririvia.camera.init.api

import android.content.Context

/**
 * Opens the launcher screen: plainly, with a film tip, or for a push action.
 */
interface StartService {
    fun justLaunch(context: Context)

    fun toStart(context: Context, filmTip: String)

    fun toStartFromPush(context: Context, action: String)
}
