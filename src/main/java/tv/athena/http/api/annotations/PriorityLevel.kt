/*
 * Integer constants for two priority levels, with NORMAL lower than HIGH.
 */
package tv.athena.http.api.annotations

object PriorityLevel {
    const val NORMAL = 1
    const val HIGH = 2
}
