/*
 * Lets a host supply the app identity and Retrofit instance on demand.
 */
package com.dralavo.common

import retrofit2.Retrofit

interface AppHostInfoCallback {

    fun getAppIdentity(): AppIdentity

    fun getRetrofit(): Retrofit

}
