/*
 * Abstract bridge between a FimoWebView page and native code. FimoWebView fills the view fields
 * and exposes the instance to page scripts. Subclasses implement the page actions and the result
 * callbacks for uploads, phone binding and gallery picks. FimoWebView forwards resume events to
 * onResume.
 */
package com.pririvia.camera.web.api.widget

import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import io.reactivex.rxjava3.disposables.Disposable

abstract class JSSDK  {

    var webView : WebView? = null

    var statusBar : View? = null

    var loadingView: View? = null

    var titleView: TextView? = null

    var shareView: ImageView? = null

    var mDisposable: Disposable? = null

    abstract fun setShareItem(checkInstall: Int)

    abstract fun onResume()

    abstract fun onReqBack() : Boolean

    abstract fun setGalleryPickResult(expendData: String, uri: Uri)

    abstract fun onUploadPhotoResult(uuid: String, data: String?, isSuccess: Int, errorMsg: String?, errorCode: Int?)

    abstract fun onUploadFilmAlbumResult(uuid: String, code: String?, msg: String?)

    abstract fun onBindPhoneResult(uuid: String, isSuccess: Boolean)

    abstract fun onUploadSampleSuccess(uuid: String, isSuccess: Boolean)

    abstract fun clear()

}
