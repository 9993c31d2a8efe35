/*
 * Returns the badge number the app works out from a message's JSON.
 */
package com.yy.pushsvc.bridge;

import org.json.JSONObject;

public interface IBadgeCount {
    int getBadgeCount(JSONObject json);
}
