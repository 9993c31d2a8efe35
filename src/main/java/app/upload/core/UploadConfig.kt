/*
 * Process-wide holder for a Context and a RetrofitProvider; init must run before any field or
 * retrofit is read, or lateinit access throws.
 */
package app.upload.core

import android.annotation.SuppressLint
import android.content.Context
import retrofit2.Retrofit

@SuppressLint("StaticFieldLeak")
object UploadConfig {

    lateinit var mContext: Context
    lateinit var mCallback: RetrofitProvider

    fun init(context: Context, callback: RetrofitProvider) {
        mContext = context
        mCallback = callback
    }

    val retrofit: Retrofit get() = mCallback.retrofit

}
