/*
 * Supplies the upload module's Retrofit, based at ConfigConstants.activityUrl with RxJava2 call
 * adapters; the getter builds a new instance on every read.
 */
package com.pririvia.camera.init

import app.net.api.RetrofitClient
import app.config2.ConfigConstants
import app.upload.core.RetrofitProvider as IRetrofitProvider
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class RetrofitProvider: IRetrofitProvider {
    override val retrofit: Retrofit get() {
        return RetrofitClient.FACTORY
            .createRetrofitBuilder2(null, ConfigConstants.activityUrl)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build();
    }

}
