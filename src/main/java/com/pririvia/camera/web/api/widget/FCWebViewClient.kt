/*
 * Reports WebView load failures and keeps navigation in the WebView only while it stays on the
 * current page's host. On an error it posts a failed WebLoadStatusEvent through Sly and logs the
 * error with an address from getIPAddress. Both shouldOverrideUrlLoading overloads end in the
 * string form, which decides between loading in place and handing the link to another activity.
 */
package com.pririvia.camera.web.api.widget

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.web.api.event.WebLoadStatusEvent

import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.util.LinkedList

import tv.athena.core.sly.Sly

class FCWebViewClient : WebViewClient() {
    @SuppressLint("MissingPermission")
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        // From API 23 on, only a host lookup failure posts the event; on older versions every
        // error does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (errorCode == ERROR_HOST_LOOKUP) {
                Sly.postMessage(WebLoadStatusEvent(isSuccess = false))
            }

        } else {
            Sly.postMessage(WebLoadStatusEvent(isSuccess = false))
        }

        val ip = getIPAddress()

        LogUtils.d("WebView load error. \n" +
                "- error code: $errorCode \n" +
                "- error des: $description \n" +
                "- error url: $failingUrl \n" +
                "- ip: $ip")
    }

    fun getIPAddress(): String {
        try {
            val enNetI = NetworkInterface.getNetworkInterfaces()
            val netAddresses = LinkedList<InetAddress>()
            while (enNetI.hasMoreElements()) {
                val netI = enNetI.nextElement()
                if (netI.isUp && !netI.isLoopback) {
                    val enumIpAddress = netI.inetAddresses
                    while (enumIpAddress.hasMoreElements()) {
                        // addFirst reverses the enumeration order, so addresses of later
                        // interfaces are tried first.
                        netAddresses.addFirst(enumIpAddress.nextElement())
                    }
                }
            }

            for (ipAddr in netAddresses) {
                if (ipAddr.isLoopbackAddress) continue

                var address = ipAddr.hostAddress ?: continue

                // Only IPv6 text contains colons, so their absence marks IPv4.
                val isIPv4 = address.indexOf(':') < 0
                if (isIPv4) {
                    return address
                } else {
                    // For example "fe80::1%wlan0" becomes "FE80::1".
                    val delim = address.indexOf('%')
                    // drop ip6 zone suffix
                    address = if (delim < 0)
                        address.toUpperCase()
                    else
                        address.substring(0, delim).toUpperCase()

                    return address
                }
            }
        } catch (ex: SocketException) {
            ex.printStackTrace()
        }
        // Reached when no usable address exists or enumeration throws SocketException.
        return ""
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        // Lets the request-based callback share the string overload's host rule.
        return shouldOverrideUrlLoading(view, request.url.toString())
    }

    /**
     * The page keeps its native bridge only on its own host: a link or redirect to another host
     * opens outside the app, in an app that takes links from the web.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        val uri = Uri.parse(url)
        // With no current view.url the URL is compared with itself, so it loads in place; two URLs
        // without hosts also match.
        if (uri.host == Uri.parse(view.url ?: url).host) {
            return false
        }
        try {
            view.context.startActivity(Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE))
        } catch (e: ActivityNotFoundException) {
            LogUtils.d("WebView can't open $url: $e")
        }
        // Returns true even when no activity was found, so the WebView still never loads the other
        // host.
        return true
    }
}
