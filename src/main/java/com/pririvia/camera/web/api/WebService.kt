/*
 * Declares the web entry points the app reaches through Axis: opening general and instant-camera
 * web containers, fetching or opening the policy and terms links, and opening the user-info,
 * third-party-share and QA pages. It also builds a JSSDK bridge for a Context. FimoWebView calls
 * getJSSDK during setup and force-unwraps the result, so a missing service makes that setup throw.
 */
package com.pririvia.camera.web.api

import android.content.Context

import com.pririvia.camera.web.api.widget.JSSDK

interface WebService {
    /**
     * 打开通用的 webview 容器
     * @params context context
     * @params url web地址
     * @param hasTitle 是否有自己的 title
     */
    fun toWebView(context: Context, url: String, hasTitle: Boolean = true)

    /**
     * 打开拍立得的 webview 容器
     * @params context context
     * @params url web地址
     * @params filmTip 胶片提示语
     */
    fun toPolaroidWebView(context: Context, url: String, filmTip: String)

    /**
     * 获取隐私协议链接
     */
    fun getPrivacyPolicy() : String

    /**
     * 打开隐私协议链接
     */
    fun toPrivacyPolicy(context: Context)

    /**
     * 获取用户协议链接
     */
    fun getTermsOfUse() : String

    /**
     * 打开用户协议链接
     */
    fun toTermsOfUse(context: Context)

    /**
     * 打开用户信息列表
     */
    fun toUserInfoList(context: Context)

    /**
     * 打开第三方分享授权列表
     */
    fun toUserThirdShareList(context: Context)

    /**
     * 跳转到 QA 页面里
     */
    fun toQa(context: Context)

    /**
     * 获取JSSDK
     * jssdk 是类似 js bridge 的存在，原生通过这层桥提供功能给H5调用
     */
    fun getJSSDK(context: Context): JSSDK

}
