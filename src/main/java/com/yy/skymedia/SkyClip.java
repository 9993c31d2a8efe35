package com.yy.skymedia;

/**
 * A handle to a native timeline object, made by the native skycore library.
 */
public class SkyClip extends SkyObject {
}
