/*
 * Loads images through Glide in two ways: one-shot calls that take a target and a source and start
 * the request at once, and a builder path. In the builder path, setUrl or load(uri) store a
 * source, modifier calls add transformations and sizes to a stored RequestOptions, and into or
 * loadBitmap finally issue the request. The builder state (uri, url, options, crossFade) lives on
 * the instance and nothing here resets it after a load, so a loader reused for a second image
 * keeps every earlier modifier. Each modifier builds on the options left by the one before, so
 * transforms accumulate in call order. Bitmap results go to CustomTarget subclasses that forward
 * success or failure to lambdas.
 */
package app.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import image.rotation.DensityHelper
import image.rotation.RotateToLandscape
import image.rotation.RotateToPortrait
import image.rotation.RotationTransformation

class GlideImageLoader2(obj: Any?) : ImageLoader2<ImageView> {

    /**
     * Chooses the Glide entry point from the constructor argument. Anything other than a Fragment,
     * FragmentActivity, Context or View, including null, throws IllegalArgumentException at
     * construction. FragmentActivity is tested before Context so that its own Glide.with overload
     * is used, even though it is also a Context.
     */
    private val requestManager: RequestManager = when (obj) {
        is Fragment -> Glide.with(obj)
        is FragmentActivity -> Glide.with(obj)
        is Context -> Glide.with(obj)
        is View -> Glide.with(obj)
        else -> throw IllegalArgumentException()
    }

    /**
     * Builder source set by load(uri); when set, it takes precedence over url.
     */
    private var uri: Uri? = null
    private var url: String? = null
    private var options: RequestOptions? = null
    /**
     * Set only by crossFade() and never cleared; it affects only requests built through
     * bitmapRequest.
     */
    private var crossFade = false
    /**
     * Picks uri first, otherwise url. If neither is set, url!! throws NullPointerException, so
     * into needs setUrl or load(uri) to be called first.
     */
    private val model: Any get() = uri ?: url!!
    /**
     * Creates and stores the options on first read, so options stays null until some modifier
     * runs; into and loadBitmap test that null to decide whether to call apply.
     */
    private val requestOptions: RequestOptions
        get() = options ?: RequestOptions().also { options = it }

    // Standard load functions
    override fun load(target: ImageView, url: String, placeholderRes: Int) {
        requestManager.load(url)
            .placeholder(placeholderRes)
            .into(target)
    }

    override fun load(target: ImageView, url: String, placeholderRes: Int, width: Int, height: Int) {
        // The width and height are passed unchanged to Glide's override as target pixel sizes.
        requestManager.load(url)
            .placeholder(placeholderRes)
            .override(width, height)
            .into(target)
    }

    override fun load(target: ImageView, url: String, placeholder: Drawable?) {
        requestManager.load(url)
            .placeholder(placeholder)
            .into(target)
    }

    override fun load(target: ImageView, uri: Uri, placeholderRes: Int) {
        requestManager.load(uri)
            .placeholder(placeholderRes)
            .into(target)
    }

    override fun load(target: ImageView, resId: Int, placeholderRes: Int) {
        requestManager.load(resId)
            .placeholder(placeholderRes)
            .into(target)
    }

    // Circular or rounded load functions
    override fun loadCircle(target: ImageView, uri: Uri, placeholderRes: Int) {
        // Circle-crops the decoded bitmap before it is shown.
        requestManager.load(uri)
            .placeholder(placeholderRes)
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .into(target)
    }

    override fun loadCircle(target: ImageView, url: String, placeholderRes: Int) {
        requestManager.load(url)
            .placeholder(placeholderRes)
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .into(target)
    }

    /**
     * Unlike the resource-id overload that takes placeholderRes, this one also circle-crops the
     * image.
     */
    override fun load(target: ImageView, resId: Int, placeholder: Drawable?) {
        requestManager.load(resId)
            .placeholder(placeholder)
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .into(target)
    }

    override fun loadRound(target: ImageView, uri: Uri, radiusDp: Float, placeholderRes: Int) {
        // Converts the dp radius with the target view's context. A radius of -1f, for example,
        // gives options with no transform at all.
        val opts = roundOptions(target.context, radiusDp)
        requestManager.load(uri)
            .placeholder(placeholderRes)
            .apply(opts)
            .into(target)
    }

    override fun loadRound(target: ImageView, url: String, radiusDp: Float, placeholderRes: Int) {
        val opts = roundOptions(target.context, radiusDp)
        requestManager.load(url)
            .placeholder(placeholderRes)
            .apply(opts)
            .into(target)
    }

    // Bitmap retrieval functions
    override fun loadBitmap(onSuccess: (Bitmap) -> Unit, onError: (Exception) -> Unit) {
        // Runs only when url is set; with only a uri stored, nothing is requested and neither
        // callback fires. When both are set, model loads the uri.
        if (url != null) {
            val callback = BitmapCallbackTargetEx(onError, onSuccess)
            if (options == null) {
                requestManager
                    .asBitmap()
                    .load(model)
                    .centerCrop()
                    .into(callback)
            } else {
                // The stored requestOptions are applied after centerCrop, so the builder settings
                // come later in the chain.
                requestManager
                    .asBitmap()
                    .load(model)
                    .centerCrop()
                    .apply(requestOptions)
                    .into(callback)
            }
        }
    }

    override fun loadBitmapUrl(url: String, onSuccess: (Bitmap) -> Unit, onError: (Exception) -> Unit) {
        // A one-shot request that ignores every stored builder field; it reports failure through
        // BitmapCallbackTarget's IllegalStateException.
        requestManager
            .asBitmap()
            .load(url)
            .centerCrop()
            .into(BitmapCallbackTarget(onError, onSuccess))
    }

    // Chainable modifiers
    override fun load(uri: Uri): ImageLoader2<ImageView> {
        // Overrides any url set earlier, because model checks uri first.
        this.uri = uri
        return this
    }

    override fun setUrl(url: String?): ImageLoader2<ImageView> {
        this.url = url
        return this
    }

    override fun resize(width: Float, height: Float): ImageLoader2<ImageView> {
        // toInt truncates toward zero; for example, 120.9f by 80.2f becomes an override of 120 by
        // 80 pixels.
        options = requestOptions.override(width.toInt(), height.toInt())
        return this
    }

    override fun centerCropRadius(cornerRadius: Float): ImageLoader2<ImageView> {
        // Crops first and then rounds the corners of the cropped result; the radius is truncated
        // to whole pixels, for example 8.7f becomes 8.
        options = requestOptions.transform(
            CenterCrop(),
            RoundedCorners(cornerRadius.toInt())
        )
        return this
    }

    override fun centerCrop(): ImageLoader2<ImageView> {
        options = requestOptions.centerCrop()
        return this
    }

    override fun horizontal(orient: Float): ImageLoader2<ImageView> {
        // The angle is passed to RotateToLandscape; the interface defaults it to -90f.
        options = requestOptions.transform(RotateToLandscape(orient))
        return this
    }

    override fun rotate(degrees: Float): ImageLoader2<ImageView> {
        options = requestOptions.transform(RotationTransformation(degrees))
        return this
    }

    override fun vertical(orient: Float): ImageLoader2<ImageView> {
        options = requestOptions.transform(RotateToPortrait(orient))
        return this
    }

    override fun placeholderRes(resId: Int): ImageLoader2<ImageView> {
        options = requestOptions.placeholder(resId)
        return this
    }

    override fun placeholder(drawable: Drawable?): ImageLoader2<ImageView> {
        // A null drawable leaves options untouched, and does not create them either.
        drawable?.let { options = requestOptions.placeholder(it) }
        return this
    }

    override fun circleCrop(): ImageLoader2<ImageView> {
        // Added to the same transform chain, so any crop or rotation set earlier is kept alongside
        // it.
        options = requestOptions.transform(CircleCrop())
        return this
    }

    /**
     * Center crop and rounded corners for loadRound. A negative radius skips both, leaving the
     * image untransformed; RoundedCorners rejects a radius under 1 px, so a zero radius only crops.
     */
    private fun roundOptions(context: Context, radiusDp: Float) = RequestOptions().apply {
        if (radiusDp >= 0) {
            val radiusPx = DensityHelper.dpToPx(context, radiusDp)
            if (radiusPx > 0) {
                transform(CenterCrop(), RoundedCorners(radiusPx))
            } else {
                transform(CenterCrop())
            }
        }
    }

    /**
     * Adds the cross-fade transition only when crossFade() was called. loadBitmap does not go
     * through this method, so it never cross-fades.
     */
    private fun bitmapRequest() = requestManager.asBitmap().let {
        if (crossFade) it.transition(BitmapTransitionOptions.withCrossFade()) else it
    }

    override fun crossFade(): ImageLoader2<ImageView> {
        crossFade = true
        return this
    }

    // Final application of the load
    override fun into(imageView: ImageView?) {
        // A null view makes the call a no-op, so a missing source is not detected in that case.
        imageView?.let {
            // Without any modifier, the request loads the bitmap with Glide's defaults.
            if (options == null) {
                bitmapRequest()
                    .load(model)
                    .into(it)
            } else {
                bitmapRequest()
                    .load(model)
                    .apply(requestOptions)
                    .into(it)
            }
        }
    }

    // Target that hands the loaded bitmap or an IllegalStateException to the callbacks
    class BitmapCallbackTarget(
        private val onError: (Exception) -> Unit,
        private val onSuccess: (Bitmap) -> Unit
    ) : CustomTarget<Bitmap>() {
        /**
         * Passes the bitmap straight to the caller; this target keeps no reference to it.
         */
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            onSuccess(resource)
        }
        /**
         * Nothing is stored in this target, so there is nothing to release when Glide clears it.
         */
        override fun onLoadCleared(placeholder: Drawable?) {
            // no-op
        }
        /**
         * Glide's error drawable is dropped; the caller receives only a generic
         * IllegalStateException.
         */
        override fun onLoadFailed(errorDrawable: Drawable?) {
            onError(IllegalStateException("download fail"))
        }
    }

    // Target that hands the loaded bitmap or a plain Exception to the callbacks
    class BitmapCallbackTargetEx(

        private val onFail: (Exception) -> Unit,
        private val onSuccess: (Bitmap) -> Unit
    ) : CustomTarget<Bitmap>() {

        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            onSuccess(resource)
        }
        override fun onLoadCleared(placeholder: Drawable?) {
            // no-op
        }
        override fun onLoadFailed(errorDrawable: Drawable?) {
            // The base handler runs before the caller's failure lambda, which receives a plain
            // Exception instead of an IllegalStateException.
            super.onLoadFailed(errorDrawable)
            onFail(Exception("download failed"))
        }
    }
}
