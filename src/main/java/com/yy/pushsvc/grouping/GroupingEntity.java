/*
 * A plain data holder; pushSources stays null until someone assigns it.
 */
package com.yy.pushsvc.grouping;

import java.util.List;

/** A notification group: the push sources it takes, or all others. */
public class GroupingEntity {
    public List<Integer> pushSources;
    public boolean others;
}
