// Stand-in for the Umeng share SDK (com.umeng.socialize), which is not served. It collects the share
// like the SDK does, but with no Umeng SDK there is no platform to hand it to: share() reports an
// error to the listener.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener listener;
    private Object media;
    private String text;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMImage image) {
        media = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        media = web;
        return this;
    }

    public ShareAction withMedias(UMImage... images) {
        media = images;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        // Only onError is called here, with no onStart first; Umeng calls onStart as a share
        // begins.
        if (listener != null) {
            listener.onError(platform, new UnsupportedOperationException("Umeng share SDK is not available"));
        }
    }
}
