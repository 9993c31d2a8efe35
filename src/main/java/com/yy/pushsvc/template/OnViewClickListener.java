/*
 * Receives the click Intent that YYPushCustomViewUtil builds when its custom view is tapped.
 */
package com.yy.pushsvc.template;

import android.content.Intent;

public interface OnViewClickListener {
    void onViewClick(Intent intent);
}
