/*
 * Wraps the root View that YYPushCustomViewUtil.parsePushCustomContent builds.
 */
package com.yy.pushsvc.template;

import android.view.View;

public class ViewEntity {
    public View mView;

    public ViewEntity(View view) {
        mView = view;
    }
}
