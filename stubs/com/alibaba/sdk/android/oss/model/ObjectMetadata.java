// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss), which is not served: headers stored with an object.
package com.alibaba.sdk.android.oss.model;

public class ObjectMetadata {
    /**
     * Keeps only Cache-Control; the SDK's ObjectMetadata holds any HTTP or user header.
     */
    private String cacheControl;

    public String getCacheControl() {
        return cacheControl;
    }

    public void setCacheControl(String cacheControl) {
        this.cacheControl = cacheControl;
    }
}
