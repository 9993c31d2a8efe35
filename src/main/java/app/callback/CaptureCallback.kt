package app.callback

/**
 * 相机截图的回调
 */
interface CaptureCallback {
}
