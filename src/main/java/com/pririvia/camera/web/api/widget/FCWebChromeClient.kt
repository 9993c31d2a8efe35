/*
 * Drives page-load feedback for a web view. On every progress update it injects the bundled
 * FCSDK.js script and advances the attached ProgressBar. At 100 it hides the bar and shows the
 * last non-empty title received. FimoWebView's setters attach the views, so either may be null and
 * is then skipped.
 */
package com.pririvia.camera.web.api.widget

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView

import com.blankj.utilcode.util.LogUtils

import com.blankj.utilcode.util.ResourceUtils

class FCWebChromeClient : WebChromeClient() {

    var titleView: TextView? = null
    var progress: ProgressBar? = null
    var title = ""

    override fun onProgressChanged(view: WebView?, newProgress: Int) {

        // Re-reads and evaluates the asset on every progress callback, so the script runs many
        // times per page.
        view?.evaluateJavascript("javascript:" + ResourceUtils.readAssets2String("web/FCSDK.js"), null)

        if (newProgress == 100) {
            if (title.isNotEmpty()) {
                titleView?.text = title
            }
            progress?.visibility = View.GONE
        } else {
            progress?.progress = newProgress
        }

        view?.let {
            LogUtils.i("Webview 加载 ${view.url} 进度 $newProgress" )
        }
        super.onProgressChanged(view, newProgress)
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        // Null or empty titles are ignored, so the previous title stays.
        if (title != null && title.isNotEmpty()) {
            this.title = title
        }
    }
}
