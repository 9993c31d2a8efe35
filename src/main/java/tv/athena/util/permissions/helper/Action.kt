/*
 * Single-method callback, generic in the data it is given.
 */
package tv.athena.util.permissions.helper

/**
 * Callback that receives the result of a permission request.
 */
interface Action<T> {

    fun onAction(data: T)
}
