/*
 * Shows a built-in help page inside the shared web view screen, hides the navigation title, and
 * reveals a feedback button only after the page has scrolled down. It runs the base activity's
 * setup first, so the web view and the url taken from the intent are ready before the scroll
 * listener is attached.
 */
package com.pririvia.camera.web.page

import android.os.Bundle
import android.view.View

import com.pririvia.camera.common.widget.FimoTextView
import com.pririvia.camera.setting.api.SettingService
import com.pririvia.camera.web.R
import com.pririvia.camera.web.api.widget.FimoWebView

import tv.athena.core.axis.Axis

class QAActivity : WebViewActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<FimoTextView>(R.id.nav_title_view)?.visibility = View.INVISIBLE

        findViewById<FimoTextView>(R.id.nav_feedback_btn)?.setOnClickListener {
            Axis.getService(SettingService::class.java)?.toFeedback(this)
        }

        // The button shows when y is above 200 and hides again at 200 or less. For example, y of
        // 250 shows it and a later y of 180 hides it.
        findViewById<FimoWebView>(R.id.webview)?.onScrollChangedCallback = (object : FimoWebView.OnScrollChangedCallback {
            override fun onScroll(x: Int, y: Int, oldx: Int, oldy: Int) {
                findViewById<FimoTextView>(R.id.nav_feedback_btn)?.visibility =
                    if (y > 200) View.VISIBLE else View.INVISIBLE
            }
        })
    }

    /**
     * This is the default page. A non-empty url extra or data url read by the base class before
     * layout replaces it through the setter.
     */
    private var url2: String = "file:///android_asset/web/qa/index.html"
    override var url: String
        get() = url2
        set(value) {
            url2 = value
        }

    private var shareEnabled2 = false
    override var shareEnabled: Boolean
        get() {
            return shareEnabled2
        }
        set(value) {
            shareEnabled2 = value
        }

    override fun onLayoutReady() {
        // do nothing
    }

    override fun getLayoutId(): Int = R.layout.web_activity_qa
}
