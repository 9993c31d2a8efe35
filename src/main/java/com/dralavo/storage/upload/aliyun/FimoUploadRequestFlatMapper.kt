package com.dralavo.storage.upload.aliyun

import app.rx.adapter.Converters
import app.upload.core.UploadResult
import io.reactivex.Observable
import io.reactivex.functions.Function

object FimoUploadRequestFlatMapper : Function<UploadRequest, Observable<UploadResult>> {
    override fun apply(uploadRequest: UploadRequest): Observable<UploadResult> {
        return Converters.fromProgressCallback(UploadTask(uploadRequest))
    }
}
