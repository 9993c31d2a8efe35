/*
 * Static forwarders to WindowInfoTracker, so Java code can call getOrCreate and the library-group
 * override methods as plain statics.
 */
package app.window.compat

import android.content.Context
import androidx.annotation.RestrictTo
import androidx.window.layout.WindowInfoTracker
import androidx.window.layout.WindowInfoTrackerDecorator

/**
 * Object acting as a Facade to [WindowInfoTracker].
 */
object WindowTrackerFacade {
    @JvmName("getOrCreate")
    @JvmStatic
    fun getOrCreate(context: Context): WindowInfoTracker {
        return WindowInfoTracker.getOrCreate(context)
    }

    /**
     * The decorator applies process-wide to later getOrCreate calls; pair it with reset.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @JvmStatic
    fun overrideDecorator(decorator: WindowInfoTrackerDecorator) {
        WindowInfoTracker.overrideDecorator(decorator)
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @JvmStatic
    fun reset() {
        WindowInfoTracker.reset()
    }
}
