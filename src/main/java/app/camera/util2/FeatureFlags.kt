/*
 * Shared mutable flags; isActive needs enabled to be set and neither paused nor hidden.
 */
package app.camera.util2

object FeatureFlags {
    var enabled = false
    var paused = false
    var hidden = false
    var muted = false

    val isActive: Boolean
        get() = enabled && !paused && !hidden
}
