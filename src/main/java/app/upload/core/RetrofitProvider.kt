/*
 * Supplies the Retrofit instance that UploadConfig reads on every access.
 */
package app.upload.core

import retrofit2.Retrofit

interface RetrofitProvider {

    val retrofit: Retrofit

}
