/*
 * Defaults to two channels at 44100 Hz; SkyMessageConverters overwrites only the fields that a
 * message sets.
 */
package com.yy.skymedia;

/**
 * Audio format of a timeline or an export: sample format, channels and sample rate in Hz.
 */
public class SkyAudioParams {
    public int format = 0;
    public int channelCount = 2;
    public int sampleRate = 44100;
}
