/*
 * Receives the token on success, or an error code on failure.
 */
package com.yy.pushsvc.bridge;

public interface IYYPushTokenCallback {
    void onSuccess(String token);

    void onFailed(int errCode);
}
