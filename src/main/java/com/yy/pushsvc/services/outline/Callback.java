/*
 * Reports the outcome of one pull request: a response code with body or error text.
 */
package com.yy.pushsvc.services.outline;

public interface Callback {
     void onSuccess(int code, String json);
     void onFailed(int code, String error);
}
