/*
 * A small contract for a loading indicator that can be attached, shown, hidden and queried.
 */
package app.loading2

interface LoadingView {
    fun attachToParent()

    fun show()

    fun hide()

    fun isShowing(): Boolean
}
