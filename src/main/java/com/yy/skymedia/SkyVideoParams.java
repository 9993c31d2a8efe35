/*
 * Defaults to 720 by 1280 pixels at 30.0 frames per second; the converters replace only the fields
 * a message sets.
 */
package com.yy.skymedia;

/**
 * Video format of a timeline or an export: size in pixels, frames per second and how sources are
 * scaled into that size.
 */
public class SkyVideoParams {
    public int width = 720;
    public int height = 1280;
    public double frameRate = 30.0;
    public int scaleMode = 0;
}
