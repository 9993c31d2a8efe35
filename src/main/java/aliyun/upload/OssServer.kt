/*
 * Declares Retrofit POST endpoints that each send a caller-built RequestBody and return an RxJava
 * Observable.
 */
package aliyun.upload

import com.dralavo.storage.upload.aliyun.FimoTokenData
import com.dralavo.storage.upload.aliyun.TokenData
import com.dralavo.storage.upload.core.Rsp

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.POST

interface OssServer {

  /**
   * The token data comes wrapped in Rsp.
   */
  @POST("/public/getStsToken")
  fun getStsToken(@Body params: RequestBody): Observable<Rsp<TokenData>>

  /**
   * Returns FimoTokenData directly, without the Rsp wrapper.
   */
  @POST("/common/uploadInfo")
  fun getUploadInfo(@Body params: RequestBody): Observable<FimoTokenData>

}
