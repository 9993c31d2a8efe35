/*
 * Priority levels as ascending integers: LOW 0, MIDDLE 1, HIGH 2.
 */
package tv.athena.filetransfer.api

object Prioritylevel {
    val LOW = 0

    var MIDDLE = LOW + 1

    var HIGH = LOW + 2
}
