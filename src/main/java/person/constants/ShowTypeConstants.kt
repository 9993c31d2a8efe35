/*
 * Two string constants naming show types, MYSELF and ALL.
 */
package person.constants

object ShowTypeConstants {
    const val MYSELF = "myself"
    const val ALL = "all"
}
