package com.pririvia.camera.gallery.crop

/**
 * The two-photo crop of the double-exposure film (tip "fimoDE200"): the multi-photo crop screen,
 * whose result the film's render callback turns into the effect picture.
 */
internal class CropMoreWithEffectActivity : CropMoreActivity()
