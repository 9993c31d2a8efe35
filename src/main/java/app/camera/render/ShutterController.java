/*
 * One isFrontFlashOn query, plus three calls on the white overlay: show it at an alpha, hide it,
 * or show it briefly through onSlideOffset.
 */
package app.camera.render;

/**
 * The screen that hosts the film box: it lights the screen white as the front flash.
 */
public interface ShutterController {

    boolean isFrontFlashOn();

    /**
     * Shows the white screen at the given brightness and takes it away after a moment.
     */
    void onSlideOffset(float alpha);

    void showWhiteShadow(float alpha);

    void hideWhiteShadow();
}
