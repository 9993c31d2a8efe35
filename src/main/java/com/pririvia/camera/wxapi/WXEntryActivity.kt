/*
 * Handles WeChat SDK callbacks for login and for incoming messages. The access-token and user-info
 * requests are fetched over HTTP in an IO coroutine with a 4-second timeout. Their JSON goes to
 * the inherited parsers through the static companion wrappers. Any failure becomes a FAIL login
 * result dispatched through WechatManager and is reported as an exception. A message request from
 * WeChat becomes an ACTION_VIEW intent whose query is built from the message's extra JSON.
 */
package com.pririvia.camera.wxapi

import android.content.Intent
import android.net.Uri
import app.camera.util.BuglyHelper
import com.zenmeto.wechat.activity.CWXEntryActivity
import com.zenmeto.wechat.bean.WechatLoginResult
import com.zenmeto.wechat.bean.WechatLoginResultType
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.coroutines.awaitString
import h.h.wechat.WechatManager
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class WXEntryActivity : CWXEntryActivity() {

    companion object {
        /**
         * Forwards the raw JSON to the activity's parser on whatever thread the request coroutine
         * is running on.
         */
        @JvmStatic
        fun handleAccessTokenResponse(activity: WXEntryActivity, accessTokenJson: String) {
            activity.parseAccessToken(accessTokenJson)
        }

        @JvmStatic
        fun handleUserInfoResponse(activity: WXEntryActivity, userInfoJson: String) {
            activity.parseUserInfo(userInfoJson)
        }
    }

    override fun requestAccessToken(accesstokenUrl: String) {
        // The scope is created fresh rather than taken from the activity, so the request keeps
        // running on an IO thread after this method returns.
        CoroutineScope(Dispatchers.IO).launch {
             try {
                val result =
                    Fuel.get(accesstokenUrl, null)
                        .timeout(4000).awaitString()
                    handleAccessTokenResponse(this@WXEntryActivity, result)
                 
            } catch (e: Exception) {
                this@WXEntryActivity.onError(e)
            }
        }
    }

    override fun requestUserInfo(getuserinfoUrl: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val result =
                    Fuel.get(getuserinfoUrl, null)
                        .timeout(4000).awaitString()
                handleUserInfoResponse(this@WXEntryActivity, result)

            } catch (e: Exception) {
                this@WXEntryActivity.onError(e)
            }
        }
     
    }

    override fun onError(exception: Exception?) {
        // A null exception dispatches nothing and reports nothing.
        exception?.let {
            val loginResult =
                WechatLoginResult(WechatLoginResultType.FAIL)
            WechatManager.getInstance().dispatchLoginResult(loginResult)
            BuglyHelper.reportException(it)
        }
    }

    override fun onLoginSuccess(accessToken: String?, userInfo: WechatLoginResult?) {
        // Only the user-info result is passed on; the access token is not used here.
        WechatManager.getInstance().dispatchLoginResult(userInfo)
    }

    fun onCleanup() {
    }

    override fun onReq(baseReq: BaseReq?) {
        super.onReq(baseReq)

        if (baseReq is ShowMessageFromWX.Req) {
            val messageExt = baseReq.message.messageExt
            var ext = ""
            var uri: Uri? = null
            // Each non-empty key adds key=value&, so {"a":"1","b":"2"} builds a=1&b=2& and trims
            // to a=1&b=2. An empty object leaves ext empty, and the URI ends in a bare "?".
            if (messageExt.isNotEmpty()) {
                try {
                    val json = JSONObject(messageExt)
                    val keys = json.keys()
                    val sb = StringBuilder()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        if (key != null && key.isNotEmpty()) {
                            val valueJson = json.getString(key)
                            sb.append(key).append("=").append(valueJson).append("&")
                        }
                    }
                    // Drop the trailing "&"
                    if (sb.length > 1) {
                        ext = sb.substring(0, sb.length - 1)
                    }
                    uri = Uri.parse("photoapp://photoapp.example?$ext")
                } catch (e: java.lang.Exception) {
                    // Malformed JSON, or a value getString cannot return, falls back to the URI
                    // with no query.
                    e.printStackTrace()
                    uri = Uri.parse("photoapp://photoapp.example")
                }
            } else {
                uri = Uri.parse("photoapp://photoapp.example")
            }
            // The view intent is started for every ShowMessageFromWX request, with or without
            // extra data.
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
    }
}
