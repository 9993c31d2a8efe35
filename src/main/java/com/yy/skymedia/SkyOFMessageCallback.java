package com.yy.skymedia;

/**
 * Handed to the native OrangeFilter wrapper, which delivers the effect's messages to it.
 */
public interface SkyOFMessageCallback {
}
