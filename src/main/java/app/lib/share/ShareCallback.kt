/*
 * Declares two no-argument hooks, onStart and onFinish, for implementers.
 */
package app.lib.share

interface ShareCallback {

    fun onStart()

    fun onFinish()
}
