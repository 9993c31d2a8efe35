/*
 * Null counts as empty for strings, collections and maps. eq compares with equals, so two nulls
 * are equal and a null never equals a non-null value.
 */
package tv.athena.util

/**
 * Small null-safe checks on strings, collections and maps.
 */
object FP {

    @JvmStatic
    fun empty(s: CharSequence?): Boolean = s == null || s.isEmpty()

    @JvmStatic
    fun empty(c: Collection<*>?): Boolean = c == null || c.isEmpty()

    @JvmStatic
    fun empty(m: Map<*, *>?): Boolean = m == null || m.isEmpty()

    @JvmStatic
    fun eq(a: Any?, b: Any?): Boolean = a == b
}
