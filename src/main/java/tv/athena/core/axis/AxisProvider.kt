/*
 * Receives the interface's Class object and returns the implementation instance for it.
 */
package tv.athena.core.axis

/**
 * Builds the implementation of one service interface; AxisCenter loads it as "<interface>$$AxisBinder".
 */
interface AxisProvider<T> {
    fun buildAxisPoint(clazz: Class<T>): T
}
