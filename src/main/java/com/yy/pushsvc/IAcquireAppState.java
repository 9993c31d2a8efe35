/*
 * The push service asks for these when it needs them, so the app answers from its current
 * GroupingEntity list and UndisturbEntity.
 */
package com.yy.pushsvc;

import com.yy.pushsvc.grouping.GroupingEntity;
import com.yy.pushsvc.undisturb.UndisturbEntity;

import java.util.List;

/** The app's own notification settings, asked for by the push service. */
public interface IAcquireAppState {
    List<GroupingEntity> getGroupingEntitys();

    UndisturbEntity getUndisturbEntity();
}
