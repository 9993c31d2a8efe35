/*
 * App lifecycle states; HiidoSDK holds UNKNOWN until setAppState runs.
 */
package com.belviren.hiidostatis.api;

public enum AppState {
    FOREGROUND,
    BACKGROUND,
    UNKNOWN,
}
