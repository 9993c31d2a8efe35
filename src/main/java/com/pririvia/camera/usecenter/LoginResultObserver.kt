/*
 * Passes each Boolean a LiveData emits on to a suspended coroutine by resuming its continuation
 * with that same value.
 */
package com.pririvia.camera.usecenter

import androidx.lifecycle.Observer

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class LoginResultObserver(private val continuation: Continuation<Boolean>) : Observer<Boolean> {
    override fun onChanged(o: Boolean) {
        if (o) {
            continuation.resume(true)
        } else {
            continuation.resume(false)
        }
    }
}
