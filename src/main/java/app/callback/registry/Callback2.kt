/*
 * Declares a single no-argument callback, onReady, that implementers use to signal readiness.
 */
package app.callback.registry

interface Callback2 {
    fun onReady()
}
