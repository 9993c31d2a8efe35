// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss), which is not served: a failure on the client side (I/O, cancel).
package com.alibaba.sdk.android.oss;

public class ClientException extends Exception {
    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
