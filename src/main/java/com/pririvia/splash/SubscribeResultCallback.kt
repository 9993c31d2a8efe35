package com.pririvia.splash

/**
 * What the subscription dialog reports to the screen that opened it.
 */
interface SubscribeResultCallback {
    /**
     * The dialog is done with: closed, paid or payment started.
     */
    fun onFinish()

    /**
     * Whether the dialog is showing.
     */
    fun onShown(show: Boolean)
}
