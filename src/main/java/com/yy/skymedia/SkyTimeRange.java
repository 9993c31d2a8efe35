/*
 * The no-argument constructor gives 0.0 to -1.0, the whole length. The fields are public and
 * unchecked.
 */
package com.yy.skymedia;

/**
 * A time range in seconds; an endTime below zero means the range runs to the end.
 */
public class SkyTimeRange {
    public double beginTime;
    public double endTime;

    public SkyTimeRange() {
        this(0.0, -1.0);
    }

    public SkyTimeRange(double beginTime, double endTime) {
        this.beginTime = beginTime;
        this.endTime = endTime;
    }
}
