package com.yy.skymedia;

/**
 * A handle to a native timeline track, made by the native skycore library.
 */
public class SkyAudioTrack extends SkyTrack {
}
