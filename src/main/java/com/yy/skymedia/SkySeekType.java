/*
 * Integer constants for the seek origins: set, current and end.
 */
package com.yy.skymedia;

public final class SkySeekType {
    public static final int Set = 0;
    public static final int Cur = 1;
    public static final int End = 2;
};
