/*
 * The contract for showing, hiding, attaching and querying a loading view, which
 * ActivityLoadingController implements.
 */
package app.loading

interface LoadingController {
    fun hide()
    fun attach()

    fun isShowing(): Boolean

    fun show()
}
