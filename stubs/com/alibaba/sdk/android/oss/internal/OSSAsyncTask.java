// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss), which is not served: a running request that can be cancelled.
package com.alibaba.sdk.android.oss.internal;

import okhttp3.Call;

public class OSSAsyncTask<T> {
    private volatile Call call;
    private volatile boolean canceled;

    /** Records the HTTP call now running for this task; cancels it at once if the task already is. */
    public void bind(Call call) {
        this.call = call;
        if (canceled) call.cancel();
    }

    public void cancel() {
        canceled = true;
        Call current = call;
        if (current != null) current.cancel();
    }

    public boolean isCanceled() {
        return canceled;
    }
}
