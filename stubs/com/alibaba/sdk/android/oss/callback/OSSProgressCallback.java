// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss), which is not served: bytes sent so far of the total.
package com.alibaba.sdk.android.oss.callback;

public interface OSSProgressCallback<T> {
    void onProgress(T request, long currentSize, long totalSize);
}
