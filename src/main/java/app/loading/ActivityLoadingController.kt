/*
 * Implements LoadingController for an Activity by forwarding each call to one CommonLoadingView
 * created with that activity, with attach adding that view to the activity.
 */
package app.loading

import android.app.Activity
import com.widget.CommonLoadingView

class ActivityLoadingController(private val activity: Activity) : LoadingController {

    private val loadingView: CommonLoadingView = CommonLoadingView(activity)

    override fun hide() {
        loadingView.hide()
    }

    override fun attach() {
        loadingView.attachToParent(activity)
    }

    override fun isShowing(): Boolean {
        return loadingView.isShowing
    }

    override fun show() {
        loadingView.show()
    }


}
