/*
 * Plays a sound only when the sound preference is on.
 */
package app.camera.util2

import app.device.AppPreferences
import app.device.SoundManager

fun SoundManager.invokeIfSupported(soundId: Int) {
    if (AppPreferences.instance.isPlaySound) play(soundId)
}
