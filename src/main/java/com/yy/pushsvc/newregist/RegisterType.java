/*
 * Register modes; RegisterManager forwards only for BIZ_PLATFORM and MID_BIZ_PLATFORM.
 */
package com.yy.pushsvc.newregist;

public enum RegisterType {
    MID_PLATFORM, BIZ_PLATFORM, MID_BIZ_PLATFORM
}
