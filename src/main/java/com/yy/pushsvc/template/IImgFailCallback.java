/*
 * Receives the URL of a picture that failed to load; YYPushCustomViewUtil calls it from its Glide
 * listener.
 */
package com.yy.pushsvc.template;

public interface IImgFailCallback {
    void onImgLoadFail(String url);
}
