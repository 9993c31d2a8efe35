/*
 * A mutable holder of export settings: switches, bit rates and parameter objects for video and
 * audio, plus a duration mode and progress interval, each starting with a default value.
 */
package com.yy.skymedia;

import androidx.annotation.NonNull;

final public class SkyEncodingParams {
    // video encoding params
    public boolean isVideoEnabled = true;
    public boolean isVideoHardencode = false;
    public long videoBitRate = 1650000;
    public @NonNull SkyVideoParams videoParams = new SkyVideoParams();

    // audio encoding params
    public boolean isAudioEnabled = true;
    public long audioBitRate = 64000;
    public @NonNull SkyAudioParams audioParams = new SkyAudioParams();

    // other encoding params
    public int durationMode = 1;
    public int notifyProgressInterval = 30;
}
