package com.yy.skymedia;

/**
 * A value handed to and from the native skycore library, which reads and fills it.
 */
public class SkyColor {
}
