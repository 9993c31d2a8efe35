/*
 * Runs one file upload as a single-value source that yields only the final UploadResult. subscribe
 * builds a progress-reporting request body and sends it, with the file's MIME type and length,
 * through gcsResumeableUpload. It then maps the Response to onSuccess or onError. Progress ticks
 * are only logged and never emitted. cancel disposes the subscription that subscribe stored.
 */
package app.upload.gcs

import app.mimetype.MimeTypeHelper
import app.rx.adapter.CallbackSingleSource
import app.upload.core.LogProxy
import app.upload.core.UploadResult
import com.dralavo.storage.upload.gcs.api.UploadFileApi
import com.dralavo.storage.upload.gcs.request.GcsUploadRequest
import com.dralavo.storage.upload.gcs.request.UploadFileRequestBody
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import retrofit2.Response
import java.io.File

/**
 * 单文件上传
 */
internal class SingleGcsUpload(
        private val mRequest: GcsUploadRequest,
        private val mUploadFileApi: UploadFileApi
) : CallbackSingleSource<UploadResult> {

    /**
     * Holds the subscription from subscribe so that cancel can dispose it; null until subscribe
     * runs, or if the API returns null.
     */
    private var disposable: Disposable? = null

    override fun subscribe(callback: CallbackSingleSource.SingleCallback<UploadResult>) {

        val body = UploadFileRequestBody(mRequest.uploadFilePath, object : UploadFileRequestBody.ProgressListener {
            // Progress is only logged here, because a single source delivers just one value.
            override fun onProgress(uploadFilePath: String, curr: Long, total: Long) {
                LogProxy.d("GcsFileUpload", "UploadFileCall onProgress, result url:${mRequest.resultUrl()}, curr:${curr}, total:${total}")
            }

            override fun onError(throwable: Throwable) {
                // Errors raised while the body writes the file go straight to the callback.
                callback.onError(throwable)
                LogProxy.i("GcsFileUpload", "--------- gcsResumeableUpload end onError ---------")
            }

        })

        LogProxy.i("GcsFileUpload", "--------- UploadFileCall gcsResumeableUpload start ---------")
        LogProxy.i("GcsFileUpload", "request url:${mRequest.uploadUrl}")
        LogProxy.i("GcsFileUpload", "request uploadFilePath:${mRequest.uploadFilePath}")

        // Exceptions thrown while building this call propagate out of subscribe, since there is no
        // try block.
        disposable = mUploadFileApi.gcsResumeableUpload(mRequest.uploadUrl, MimeTypeHelper.getMimeType(File(mRequest.uploadFilePath)), File(mRequest.uploadFilePath).length(), body)
                ?.map(object : Function<Response<*>, Unit> {
                    override fun apply(rsp: Response<*>) {
                        LogProxy.d("GcsFileUpload", "rsp code:${rsp.code()}")
                        // Only a 2xx status counts as success; then currSize and totalSize both
                        // equal the file length, for example 10240 and 10240, with complete set to
                        // true.
                        if (rsp.isSuccessful) {
                            val totalSize = File(mRequest.uploadFilePath).length()
                            val result = UploadResult(mRequest.uploadFilePath, mRequest.resultUrl(),
                                    true, totalSize, totalSize)
                            LogProxy.i("GcsFileUpload", "success, result url:${mRequest.resultUrl()}")
                            LogProxy.i("GcsFileUpload", "--------- UploadFileCall gcsResumeableUpload end success ---------")
                            callback.onSuccess(result)
                        } else {
                            // Any other code becomes an exception carrying the code and the error
                            // body text.
                            callback.onError(Exception("rsp code:${rsp.code()}, msg:${rsp.errorBody()?.string()}"))
                        }
                    }
                })
                ?.subscribe({ }, { throwable ->
                    callback.onError(throwable)
                    // Errors from the Rx chain are forwarded first and then logged.
                    LogProxy.i("GcsFileUpload", "--------- gcsResumeableUpload end onError ---------")
                })

    }

    override fun cancel() {
        // Disposes only a still-active subscription; before subscribe it does nothing.
        if (disposable != null && disposable?.isDisposed == false) {
            disposable?.dispose()
        }
    }

}
