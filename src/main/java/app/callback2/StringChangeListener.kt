/*
 * Callback contract that receives a possibly null string when it changes.
 */
package app.callback2

interface StringChangeListener {
    fun onChange(string: String?)
}
