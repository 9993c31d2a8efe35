/*
 * Implements the web service. It creates JSSDKImpl bridges, picks locale-specific terms and
 * privacy links, and opens web pages, the QA screen or the polaroid web screen. Both links depend
 * on LocaleHelper's Chinese-locale check, but the privacy link is first read from the default
 * key-value store. The navigation methods only start activities from the given context. The terms
 * and privacy launchers call the getters, so they open the same links the getters return.
 */
package app.web

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import app.camera.util.LocaleHelper
import com.pririvia.camera.web.api.WebService
import com.pririvia.camera.web.api.widget.JSSDK
import com.pririvia.camera.web.page.PolaroidWebActivity
import com.pririvia.camera.web.page.QAActivity
import com.pririvia.camera.web.page.WebViewActivity
import com.pririvia.camera.web.widget.JSSDKImpl
import app.support.common.storage.KvStore
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = WebService::class)
class WebServiceImpl : WebService {

    /**
     * A new JSSDKImpl is built for the given context on every call, and none is cached.
     */
    override fun getJSSDK(context: Context): JSSDK {
        return JSSDKImpl(context)
    }

    override fun getTermsOfUse(): String {
        return if (LocaleHelper.isChineseLocale()) {
            "https://app.example/user-agreement-zh.html"
        } else {
            "https://app.example/user-agreement-en.html"
        }
    }

    override fun getPrivacyPolicy(): String {
        // A non-empty "privacy_url" value, stored by the start from the server's privacy config,
        // takes precedence over the built-in locale links below.
        var privacyUrl = KvStore.defaultStore().getString("privacy_url")
        // isEmpty treats both a missing (null) and an empty stored value as unset, so the locale
        // fallback is used in either case.
        if (TextUtils.isEmpty(privacyUrl)) {
            privacyUrl = if (LocaleHelper.isChineseLocale()) {
                "https://app.example/privacy-policy-zh.html"
            } else {
                "https://app.example/privacy-policy-en.html"
            }
        }
        return privacyUrl
    }

    override fun toPolaroidWebView(context: Context, url: String, tip: String) {
        // The two literal true flags are fixed for every polaroid page, so only url and tip vary
        // between calls.
        PolaroidWebActivity.start(context, url, true,
            true, tip)
    }

    override fun toWebView(context: Context, url: String, hasTitle: Boolean) {
        WebViewActivity.launch(context, url, hasTitleBar = hasTitle)
    }

    override fun toTermsOfUse(context: Context) {
        WebViewActivity.launch(context, getTermsOfUse())
    }

    override fun toPrivacyPolicy(context: Context) {
        WebViewActivity.launch(context, getPrivacyPolicy())
    }

    override fun toUserInfoList(context: Context) {
        WebViewActivity.launch(context, "https://topic.example/et/topic?pageId=628d8bd4af1821232c9230c6")
    }

    override fun toQa(context: Context) {
        // Unlike the other pages, QA opens its own activity through a plain explicit Intent and
        // passes no URL.
        context.startActivity(Intent(context, QAActivity::class.java))
    }

    override fun toUserThirdShareList(context: Context) {
        WebViewActivity.launch(context, "https://topic.example/et/topic?pageId=62874c27af1821232c922589")
    }
}
