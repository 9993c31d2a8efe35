/*
 * Compile-time constants: a sentinel for an unset index and two feature switches.
 */
package app.config

object AppConfig2 {
    const val UNSET_INDEX: Int = -1

    const val debugEnabled = true
    const val cacheEnabled = true
}
