// Stand-in for Glide's WebP integration (not served here): applies a bitmap transformation to a
// WebpDrawable's frame through Glide's own bitmap resources.
package com.bumptech.glide.integration.webp.decoder

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.SimpleResource
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import java.security.MessageDigest

class WebpDrawableTransformation(private val wrapped: Transformation<Bitmap>) : Transformation<WebpDrawable> {

    override fun transform(
        context: Context,
        resource: Resource<WebpDrawable>,
        outWidth: Int,
        outHeight: Int
    ): Resource<WebpDrawable> {
        val frame = resource.get().firstFrame
        val bitmapResource = BitmapResource.obtain(frame, Glide.get(context).bitmapPool) ?: return resource
        val transformed = wrapped.transform(context, bitmapResource, outWidth, outHeight)
        if (transformed == bitmapResource) return resource
        // Returns a new, single-frame drawable; the library instead keeps the drawable and sets
        // the transformation on it for all its frames.
        return SimpleResource(WebpDrawable(transformed.get()))
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        wrapped.updateDiskCacheKey(messageDigest)
    }

    override fun equals(other: Any?): Boolean = other is WebpDrawableTransformation && other.wrapped == wrapped

    override fun hashCode(): Int = wrapped.hashCode()
}
