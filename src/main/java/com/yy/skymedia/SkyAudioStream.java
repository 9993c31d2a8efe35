/*
 * The fields are public and non-final, so the native side can write them in place.
 */
package com.yy.skymedia;

/**
 * An audio stream of a resource, filled by the native skycore library; streamIndex stays -1 when
 * there is none.
 */
public final class SkyAudioStream {
    public int streamIndex = -1;
    public double duration = 0;
}
