/*
 * Declares the image-loading contract, generic over the target view type T. It has one-shot loads
 * that take a target and a source, and loads that return a Bitmap through success and error
 * lambdas. It also has chainable modifiers that return the loader, so a source, transforms and
 * options can be built up and finished with into. Overloads differ by source type (String url, Uri
 * or resource id) and by placeholder form (resource id or Drawable).
 */
package app.image

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import androidx.annotation.DrawableRes
import androidx.annotation.RawRes

interface ImageLoader2<T> {
    // Basic loads
    fun load(target: T, url: String, placeholderRes: Int = 0)
    /**
     * Width and height follow a defaulted placeholderRes, so a caller who skips the placeholder
     * must pass them as named arguments.
     */
    fun load(target: T, url: String, placeholderRes: Int = 0, width: Int, height: Int)
    fun load(target: T, url: String, placeholder: Drawable? = null)
    fun load(target: T, uri: Uri, placeholderRes: Int = 0)
    fun load(target: T, @DrawableRes @RawRes resId: Int, placeholderRes: Int = 0)

    // Circular or rounded loads
    fun loadCircle(target: T, uri: Uri, placeholderRes: Int = 0)
    fun loadCircle(target: T, url: String, placeholderRes: Int = 0)
    fun load(target: T, @DrawableRes @RawRes resId: Int, placeholder: Drawable? = null)
    fun loadRound(target: T, uri: Uri, radiusDp: Float, placeholderRes: Int = 0)
    fun loadRound(target: T, url: String, radiusDp: Float, placeholderRes: Int = 0)

    // Bitmap accessors
    fun loadBitmap(onSuccess: (Bitmap) -> Unit, onError: (Exception) -> Unit)
    fun loadBitmapUrl(url: String, onSuccess: (Bitmap) -> Unit, onError: (Exception) -> Unit)

    // Modifiers (chainable)
    fun load(uri: Uri): ImageLoader2<T>
    fun setUrl(url: String?): ImageLoader2<T>
    fun resize(width: Float, height: Float): ImageLoader2<T>
    fun centerCropRadius(cornerRadius: Float): ImageLoader2<T>
    fun centerCrop(): ImageLoader2<T>
    /**
     * Both rotation modifiers default to -90f when called without an angle.
     */
    fun horizontal(orient: Float = -90f): ImageLoader2<T>
    fun rotate(degrees: Float): ImageLoader2<T>
    fun vertical(orient: Float = -90f): ImageLoader2<T>
    fun placeholderRes(resId: Int): ImageLoader2<T>
    fun placeholder(drawable: Drawable?): ImageLoader2<T>
    fun circleCrop(): ImageLoader2<T>
    fun crossFade(): ImageLoader2<T>
    /**
     * Ends the builder chain and starts the load into the given view.
     */
    fun into(imageView: T?)
}
