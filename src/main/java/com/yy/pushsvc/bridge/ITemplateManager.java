/*
 * Shows a NotifyInfo as the default notification in the given Context.
 */
package com.yy.pushsvc.bridge;

import android.content.Context;

import com.yy.pushsvc.model.NotifyInfo;

public interface ITemplateManager {
    void showDefaultNotification(Context context, NotifyInfo info);
}
