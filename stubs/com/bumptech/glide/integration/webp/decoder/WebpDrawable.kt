// Stand-in for Glide's WebP integration (com.github.zjupure:webpdecoder, not served here): a WebP
// picture as a drawable of its first frame; Android's own decoder does the decoding.
package com.bumptech.glide.integration.webp.decoder

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable

/**
 * Never animates; the library's WebpDrawable plays every frame of an animated WebP.
 */
class WebpDrawable(val firstFrame: Bitmap) : BitmapDrawable(null as Resources?, firstFrame)
