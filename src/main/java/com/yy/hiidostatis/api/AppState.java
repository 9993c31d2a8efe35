/*
 * Three run states; HiidoSDK stores the latest one, initially UNKNOWN.
 */
package com.yy.hiidostatis.api;

public enum AppState {
    FOREGROUND,
    BACKGROUND,
    UNKNOWN
}
