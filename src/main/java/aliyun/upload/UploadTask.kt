/*
 * Uploads one local file to OSS as a stream source that reports progress before it completes. The
 * progress callback builds an UploadResult on every tick and caches it in lastResult, but emits
 * only unfinished ticks. The success callback then emits one finished result and completes the
 * stream. A failure ends the stream through onError.
 */
package aliyun.upload

import app.rx.adapter.CallbackStreamSource
import app.rx.adapter.CallbackStreamSource.StreamCallback
import app.upload.core.UploadResult

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult

class UploadTask(private val mRequest: AliyunUploadRequest) : CallbackStreamSource<UploadResult> {
  private var uploadTask: OSSAsyncTask<*>? = null
  private var callback: StreamCallback<UploadResult>? = null
  /**
   * Holds the latest progress snapshot; its totalSize sizes the final result.
   */
  private var lastResult: UploadResult? = null


  override fun subscribe(callback: StreamCallback<UploadResult>) {
    this.callback = callback
    val putRequest = PutObjectRequest(mRequest.bucketName, mRequest.objectName, mRequest.uploadFilePath)
    // 设置 Object 的 Meta
    val metadata = ObjectMetadata()
    // 设置 Object 缓存
    metadata.cacheControl = "public,max-age=31536000"
    putRequest.metadata = metadata
    putRequest.progressCallback = OSSProgressCallback<PutObjectRequest> { request, currentSize, totalSize ->
      UploadResult(mRequest.uploadFilePath, mRequest.url, currentSize >= totalSize, currentSize, totalSize).also {
        lastResult = it
        // A tick whose currentSize has reached totalSize is held back, so 100 of 100 bytes is not
        // emitted twice; onSuccess reports it instead.
        if (currentSize < totalSize) {
          this@UploadTask.callback?.onNext(it)
        }
      }
    }
    uploadTask = mRequest.oss.asyncPutObject(putRequest, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
      override fun onFailure(request: PutObjectRequest?, e1: ClientException?, e2: ServiceException?) {
        val error = e1 ?: e2 ?: RuntimeException("upload file fail")
        this@UploadTask.callback?.onError(error)
      }

      override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
        // If no progress tick arrived, the final result holds only the path and URL. Otherwise
        // both sizes are set to the last totalSize (100 and 100, for example), with the finished
        // flag true. A null size becomes 0.
        this@UploadTask.callback?.onNext(if (lastResult == null) {
          UploadResult(mRequest.uploadFilePath, mRequest.url)
        } else {
          lastResult?.totalSize.let {
            UploadResult(mRequest.uploadFilePath, mRequest.url, true, it ?: 0, it ?: 0)
          }
        })
        // onComplete always follows the final onNext.
        this@UploadTask.callback?.onComplete()
      }
    })
  }


  override fun cancel() {
    uploadTask?.cancel()
  }
}
