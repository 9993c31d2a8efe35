/*
 * Loads five sound resources, from the tool button click to film processing, into SoundManager.
 */
package com.pririvia.camera.camera.ui

import app.device.SoundManager
import com.pririvia.camera.camera.R

internal fun initSoundTask() {
    SoundManager.load(R.raw.clicktoolbutton)
    SoundManager.load(R.raw.openbox)
    SoundManager.load(R.raw.shutter)
    SoundManager.load(R.raw.timer_stick)
    SoundManager.load(R.raw.processfilm)
}
