/*
 * Holds NO_INDEX, the value -1 used where no index is set.
 */
package person.constants

object IndexConstants {
    const val NO_INDEX = -1
}
