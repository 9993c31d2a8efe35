/*
 * Pause, resume and destroy callbacks; SkyEditPlayerTextureView implements them to stop and
 * restart playback.
 */
package com.yy.skymedia;

public interface SkyAppStateListener {
    void onPause();
    void onResume();
    void onDestroy();
}
