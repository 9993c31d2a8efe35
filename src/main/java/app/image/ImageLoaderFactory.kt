/*
 * Creates Glide-backed loaders from each kind of lifecycle owner. Each call returns a new
 * GlideImageLoader2, so builder state is not shared between calls, and a null argument throws
 * IllegalArgumentException from its constructor.
 */
package app.image

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

object ImageLoaderFactory {
    fun forContext(ctx: Context?): ImageLoader2<ImageView> = GlideImageLoader2(ctx)
    fun forView(view: View?): ImageLoader2<ImageView> = GlideImageLoader2(view)
    fun forFragment(fragment: Fragment?): ImageLoader2<ImageView> = GlideImageLoader2(fragment)
    fun forActivity(activity: FragmentActivity?): ImageLoader2<ImageView> = GlideImageLoader2(activity)
}
