/*
 * Neither method takes arguments, so a service brings its own context.
 */
package tv.athena.core.axis

/**
 * A service that AxisCenter initialises when it is first built and un-initialises when it is removed.
 */
interface AxisLifecycle {
    fun init()

    fun unInit()
}
