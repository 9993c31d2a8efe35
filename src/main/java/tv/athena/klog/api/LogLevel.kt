/*
 * Holds mutable log severity levels, rising from verbose (1) to error (5).
 */
package tv.athena.klog.api

object LogLevel {
    var LEVEL_VERBOSE: Int = 1
    var LEVEL_DEBUG: Int = 1 shl 1
    /**
     * Evaluates to 3, placing INFO between DEBUG (2) and WARN (4).
     */
    var LEVEL_INFO: Int = (1 shl 1) + 1
    var LEVEL_WARN: Int = 1 shl 2
    var LEVEL_ERROR: Int = (1 shl 2) + 1
}
