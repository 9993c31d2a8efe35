/*
 * Holds a Context and callback; identity and Retrofit are re-fetched from the callback on every
 * read.
 */
package com.dralavo.common

import android.content.Context
import retrofit2.Retrofit

object AppHostInfoService {

    lateinit var mContext: Context

    lateinit var mCallback: AppHostInfoCallback

    val context: Context get() = mContext

    val appIdentity: AppIdentity get() = mCallback.getAppIdentity()

    val retrofit: Retrofit get() = mCallback.getRetrofit()

    /**
     * Must run before any property read, or lateinit access throws.
     */
    fun init(context: Context, callback: AppHostInfoCallback) {
        mContext = context
        mCallback = callback
    }

}
