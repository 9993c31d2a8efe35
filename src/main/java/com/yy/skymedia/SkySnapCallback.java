/*
 * Single-method callback that hands a SkyVideoFrame result to its caller.
 */
package com.yy.skymedia;

public interface SkySnapCallback {
	void onResult(SkyVideoFrame frame);
}
