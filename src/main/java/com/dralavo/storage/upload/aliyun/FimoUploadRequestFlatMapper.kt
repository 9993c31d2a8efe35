/*
 * Turns each upload request into an Observable of UploadResult by wrapping an UploadTask over it
 * with Converters.fromCallbackStream; it holds no state, so one shared instance serves every
 * upload.
 */
package com.dralavo.storage.upload.aliyun

import aliyun.upload.AliyunUploadRequest
import aliyun.upload.UploadTask
import app.rx.adapter.Converters
import app.upload.core.UploadResult
import io.reactivex.Observable
import io.reactivex.functions.Function

object FimoUploadRequestFlatMapper : Function<AliyunUploadRequest, Observable<UploadResult>> {
    override fun apply(uploadRequest: AliyunUploadRequest): Observable<UploadResult> {
        return Converters.fromCallbackStream(UploadTask(uploadRequest))
    }
}
