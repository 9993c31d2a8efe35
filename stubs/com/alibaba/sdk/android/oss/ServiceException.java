// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss), which is not served: the server answered with an error status.
package com.alibaba.sdk.android.oss;

/**
 * Lacks the real class's OSS error code and request ID.
 */
public class ServiceException extends Exception {
    private final int statusCode;

    public ServiceException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
