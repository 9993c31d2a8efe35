/*
 * Adapts a CommonLoadingView built for one activity to the LoadingView interface. Each call is
 * forwarded unchanged, and attaching targets that same activity.
 */
package app.loading2

import android.app.Activity
import com.widget.CommonLoadingView

class ActivityLoadingView(private val activity: Activity) : LoadingView {

    private var loadingView: CommonLoadingView = CommonLoadingView(activity)

    override fun attachToParent() {
        loadingView.attachToParent(activity)
    }

    override fun show() {
        loadingView.show()
    }

    override fun hide() {
        loadingView.hide()
    }

    override fun isShowing(): Boolean {
        return loadingView.isShowing
    }
}
