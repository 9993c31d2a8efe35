/*
 * Opens a received url in a WebView through WebService for the activity held by WeakHolder.
 */
package app.presenter

import com.pririvia.camera.common.app.FimoBaseActivity
import com.pririvia.camera.web.api.WebService
import app.lazy.WeakHolder
import app.callback2.StringResultCallback
import tv.athena.core.axis.Axis

class WebViewPresenter(baseActivity: FimoBaseActivity?) : WeakHolder<FimoBaseActivity>(baseActivity),
    StringResultCallback {


    /**
     * 用 WebView 打开传入的链接
     */
     override fun onResult(url: String?) {
        val activity = get()
        // Does nothing when the holder returns no activity or the url is null or empty.
        if(activity == null || url.isNullOrEmpty()){
            return
        }
        Axis.getService(WebService::class.java)?.toWebView(activity, url)
    }

}
