/*
 * Callbacks that report preview zoom changes and the preview's enabled state.
 */
package app.camera.render

interface PreviewStateListener {
    fun onZoomChanged(zoom: Float)

    fun onEnabledChanged(open: Boolean)
}
