/*
 * Uploads one local file to OSS and reports the outcome once, as a single-value callback source.
 * Subscribing stores the callback and starts an asynchronous put. The SDK's completion callback
 * then delivers either a result or an error. No upload progress is reported.
 */
package aliyun.upload

import app.rx.adapter.CallbackSingleSource
import app.rx.adapter.CallbackSingleSource.SingleCallback
import app.upload.core.UploadResult

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult

class ProgressUploadTask(private val mRequest: AliyunUploadRequest) : CallbackSingleSource<UploadResult> {
  /**
   * Stays null until subscribe runs, so calling cancel before that does nothing.
   */
  private var uploadTask: OSSAsyncTask<*>? = null
  private var callback: SingleCallback<UploadResult>? = null
  override fun subscribe(callback: SingleCallback<UploadResult>) {
    this.callback = callback
    val putRequest = PutObjectRequest(mRequest.bucketName, mRequest.objectName, mRequest.uploadFilePath)
    // 设置 Object 的 Meta
    val metadata = ObjectMetadata()
    // 设置 Object 缓存
    metadata.cacheControl = "public,max-age=31536000"
    // Attaches the Cache-Control value so it is stored with the uploaded object.
    putRequest.metadata = metadata
    uploadTask = mRequest.oss.asyncPutObject(putRequest, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
      override fun onFailure(request: PutObjectRequest?, e1: ClientException?, e2: ServiceException?) {
        // A client exception takes precedence over a service exception. If both are null, a
        // generic RuntimeException is sent instead.
        val error = e1 ?: e2 ?: RuntimeException("upload file fail")
        this@ProgressUploadTask.callback?.onError(error)
      }

      override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
        // The result carries only the local path and the preset URL; the PutObjectResult is not
        // used.
        this@ProgressUploadTask.callback?.onSuccess(
            UploadResult(mRequest.uploadFilePath, mRequest.url))
      }
    })
  }

  override fun cancel() {
    uploadTask?.cancel()
  }
}
