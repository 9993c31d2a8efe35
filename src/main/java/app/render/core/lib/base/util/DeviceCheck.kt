/*
 * Each check tests Build.MODEL for membership in its own set. With all three sets empty, every
 * check returns false.
 */
package app.render.core.lib.base.util

/**
 * Device groups whose flash is driven as a torch before the capture (see CameraView.takePicture).
 * The project names no models for them, so every group is empty and the camera's own flash is used.
 */
object DeviceCheck {
    /**
     * Adding a model string to one of these sets turns the matching check on for that model.
     */
    private val groupOne = emptySet<String>()
    private val groupTwo = emptySet<String>()
    private val groupThree = emptySet<String>()

    fun isSpecialDeviceOne() = android.os.Build.MODEL in groupOne
    fun isSpecialDeviceTwo() = android.os.Build.MODEL in groupTwo
    fun isSpecialDeviceThree() = android.os.Build.MODEL in groupThree
}
