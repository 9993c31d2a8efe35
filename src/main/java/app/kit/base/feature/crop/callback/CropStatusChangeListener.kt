/*
 * Declares the two callbacks that bracket one change to the crop image.
 */
package app.kit.base.feature.crop.callback

/** A touch on the crop image begins (onChangeStart) and the image settles again (onCompleteChange). */
interface CropStatusChangeListener {
    fun onChangeStart()

    fun onCompleteChange()
}
