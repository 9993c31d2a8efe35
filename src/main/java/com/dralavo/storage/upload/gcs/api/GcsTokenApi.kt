/*
 * Declares one Retrofit call that posts a StorageTokenReq to the root path of the base URL and
 * emits the parsed StorageTokenRsp through an Observable, tagged with a service and function name.
 */
package com.dralavo.storage.upload.gcs.api

import androidx.annotation.Keep
import com.dralavo.common.ZCOMM.StorageTokenReq
import com.dralavo.common.ZCOMM.StorageTokenRsp
import com.dralavo.net.wup.converter.FuncName
import com.dralavo.net.wup.converter.ServiceName
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

@Keep
interface GcsTokenApi {


    @ServiceName("commui")
    @FuncName("getStorageToken")
    @POST("/")
    fun getGcsToken(@Body storageTokenReq: StorageTokenReq): Observable<StorageTokenRsp>

}
