/*
 * Reports the progress and final result of one file upload as a stream. subscribe wraps the file
 * in a progress-reporting body and sends it, with the file's MIME type and length, through
 * gcsResumeableUpload. Each progress tick emits an incomplete UploadResult, and a successful
 * response emits a complete one followed by onComplete. cancel disposes the subscription that
 * subscribe stored.
 */
package app.upload.gcs

import app.mimetype.MimeTypeHelper
import app.rx.adapter.CallbackStreamSource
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
internal class MultiGcsUpload(
        private val mRequest: GcsUploadRequest,
        private val mUploadFileApi: UploadFileApi
) : CallbackStreamSource<UploadResult> {

    /**
     * Set by subscribe and read by cancel; stays null if the API call returned null.
     */
    private var disposable: Disposable? = null

    override fun subscribe(callback: CallbackStreamSource.StreamCallback<UploadResult>) {

        val body = UploadFileRequestBody(mRequest.uploadFilePath, object : UploadFileRequestBody.ProgressListener {
            override fun onProgress(uploadFilePath: String, curr: Long, total: Long) {
                // Each tick becomes an incomplete result, for example currSize 4096 of totalSize
                // 10240.
                val result = UploadResult(uploadFilePath, mRequest.resultUrl(), false, curr, total)
                LogProxy.d("GcsFileUpload", "UploadFileMultiCall onProgress, result url:${mRequest.resultUrl()}, curr:${curr}, total:${total}")
                callback.onNext(result)
            }

            override fun onError(throwable: Throwable) {
                // Errors raised while the body writes the file end the stream through onError.
                callback.onError(throwable)
                LogProxy.i("GcsFileUpload", "--------- gcsResumeableUpload end onError ---------")
            }

        })

        LogProxy.i("GcsFileUpload", "--------- UploadFileMultiCall gcsResumeableUpload start ---------")
        LogProxy.i("GcsFileUpload", "request url:${mRequest.uploadUrl}")
        LogProxy.i("GcsFileUpload", "request uploadFilePath:${mRequest.uploadFilePath}")

        try {
            // The ?. calls skip subscribing when the API returns null; errors from the Rx chain
            // reach callback.onError.
            disposable = mUploadFileApi.gcsResumeableUpload(mRequest.uploadUrl, MimeTypeHelper.getMimeType(File(mRequest.uploadFilePath)), File(mRequest.uploadFilePath).length(), body)
                    ?.map(object : Function<Response<*>, Unit> {
                        override fun apply(rsp: Response<*>) {
                            LogProxy.d("GcsFileUpload", "rsp code:${rsp.code()}")
                            // Only a 2xx status counts as success; the final result sets both
                            // currSize and totalSize to the file length, which is read again here.
                            if (rsp.isSuccessful) {
                                val totalSize = File(mRequest.uploadFilePath).length()
                                val result = UploadResult(mRequest.uploadFilePath, mRequest.resultUrl(),
                                        true, totalSize, totalSize)
                                LogProxy.i("GcsFileUpload", "success, result url:${mRequest.resultUrl()}")
                                LogProxy.i("GcsFileUpload", "--------- UploadFileMultiCall gcsResumeableUpload end success ---------")
                                callback.onNext(result)
                                callback.onComplete()
                            } else {
                                // Any other code becomes an exception carrying the code and the
                                // error body text.
                                callback.onError(Exception("rsp code:${rsp.code()}, msg:${rsp.errorBody()?.string()}"))
                            }
                        }
                    })
                    ?.subscribe({ }, { throwable -> callback.onError(throwable) })
        } catch (ex: Exception) {
            ex.printStackTrace()
            val e = "UploadFileMultiCall:$ex"
        }
    }

    /**
     * Disposes only a still-active subscription; before subscribe it does nothing.
     */
    override fun cancel() {
        if (disposable != null && disposable?.isDisposed == false) {
            disposable?.dispose()
        }
    }

}
