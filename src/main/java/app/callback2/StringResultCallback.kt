/*
 * Callback contract that receives a possibly null string as a result.
 */
package app.callback2

interface StringResultCallback {
    fun onResult(string: String?)
}
