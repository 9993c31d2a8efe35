/*
 * Holds the settings of one HTTP request, built through chained setters, and hands itself to
 * HttpManager to run, either asynchronously with a callback through enqueue or synchronously
 * through execute. Headers, params and multipart parts go into a map or list that is created on
 * the first non-null input, so their getters return null until something has been added. The
 * okhttp Call kept in mCall is what cancel and isCanceled consult.
 */
package tv.athena.http

import java.lang.reflect.Type

import okhttp3.Call

import tv.athena.http.api.IMultipartBody
import tv.athena.http.api.IResponse
import tv.athena.http.api.IUpLoadRequest
import tv.athena.http.api.callback.ICallback
import tv.athena.http.api.callback.IProgressListener

/**
 * Most setters return this so calls chain, e.g.
 * RequestImpl<String>().setUrl(u).setMethod("POST").addHeader("k", "v").
 */
class RequestImpl<T> : IUpLoadRequest<T> {
    var mBody: Any? = null
    var mCall: Call? = null
    var mExecuteTime: Long = 0L
    var mHeaders: MutableMap<String, String>? = null
    var mIsExecuted: Boolean = false
    var mMultiPartType: String? = null
    var mMultipartBodyList: MutableList<IMultipartBody>? = null
    var mParams: MutableMap<String, String>? = null
    var mProgressListener: IProgressListener? = null
    /**
     * Must be assigned before it is read, or Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var mResponseType: Type
    var mUrl: String = ""
    /**
     * Stays "GET" unless setMethod is called.
     */
    var mMethod: String = "GET"

    /**
     * Creates the map only when a value is actually stored, keeping mHeaders null for a request
     * that never gets a header.
     */
    private fun checkHeadersMap() {
        if (mHeaders == null) mHeaders = mutableMapOf()
    }

    private fun checkParamsMap() {
        if (mParams == null) mParams = mutableMapOf()
    }

    /**
     * Parts are kept in insertion order and duplicates are not removed.
     */
    fun addMultipartBody(args: IMultipartBody): RequestImpl<T> {
        if (mMultipartBodyList == null) {
            mMultipartBodyList = mutableListOf()
        }
        mMultipartBodyList?.add(args)
        return this
    }

    fun addMultipartBodys(args: List<IMultipartBody>): RequestImpl<T> {
        if (mMultipartBodyList == null) {
            mMultipartBodyList = mutableListOf()
        }
        mMultipartBodyList?.addAll(args)
        return this
    }

    override fun setUrl(url: String): RequestImpl<T> {
        mUrl = url
        return this
    }

    override fun getUrl() = mUrl

    override fun setMethod(method: String): RequestImpl<T> {
        mMethod = method
        return this
    }

    override fun getMethod(): String = mMethod

    /**
     * While mCall is null nothing is cancelled and false is returned; otherwise the Call's own
     * canceled state is reported.
     */
    override fun cancel(): Boolean {
        mCall?.cancel()
        return mCall?.isCanceled() ?: false
    }

    override fun setProgressListener(progressListener: IProgressListener): RequestImpl<T> {
        mProgressListener = progressListener
        return this
    }

    /**
     * A null value is skipped entirely, and a repeated name replaces the earlier value.
     */
    override fun addHeader(name: String, value: String?): RequestImpl<T> {
        value?.run {
            checkHeadersMap()
            mHeaders?.put(name, this)
        }
        return this
    }

    override fun getHeader(name: String): String? = mHeaders?.get(name)

    /**
     * Returns the same map instance, not a copy, or null if no header was added yet.
     */
    override fun getHeaders(): Map<String, String>? = mHeaders

    override fun addHeaders(headers: Map<String, String>?): RequestImpl<T> {
        headers?.run {
            checkHeadersMap()
            mHeaders?.putAll(this)
        }
        return this
    }

    /**
     * Follows the same rules as addHeader: null values are skipped and repeated names overwrite.
     */
    override fun addHttpParam(name: String, value: String?): RequestImpl<T> {
        value?.run {
            checkParamsMap()
            mParams?.put(name, this)
        }
        return this
    }

    override fun getHttpParam(name: String): String? = mParams?.get(name)

    override fun getHttpParams(): Map<String, String>? = mParams

    override fun addHttpParams(params: Map<String, String>?): RequestImpl<T> {
        params?.run {
            checkParamsMap()
            mParams?.putAll(this)
        }
        return this
    }

    /**
     * Returns Unit rather than this, so it cannot sit in the middle of a chain.
     */
    override fun setBody(body: Any) {
        this.mBody = body
    }

    override fun enqueue(callback: ICallback<T>) {
        HttpManager.enqueue(this, callback)
    }

    override fun execute(): IResponse<T>? {
        return HttpManager.execute(this)
    }

    fun setMultiPartType(multiPartType: String): RequestImpl<T> {
        mMultiPartType = multiPartType
        return this
    }

    override fun toString(): String {
        return "RequestImpl(mUrl='$mUrl', mMethod='$mMethod', " +
            "mHeaders=$mHeaders, mParams=$mParams, mIsExecuted=$mIsExecuted, " +
            " mMultiPartType=$mMultiPartType" +
            ")"
    }

    override fun isCanceled(): Boolean = mCall?.isCanceled() ?: false
}
