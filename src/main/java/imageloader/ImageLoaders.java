/*
 * Static factories that each build a new Glide-backed ImageLoader2 for ImageViews, bound to the
 * lifecycle of the given activity, fragment or context.
 */
package imageloader;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

public final class ImageLoaders {

    public static ImageLoader2<ImageView> fromActivity(Activity activity) {
        return new GlideImageLoader(activity);
    }

    public static ImageLoader2<ImageView> fromFragment(Fragment fragment) {
        return new GlideImageLoader(fragment);
    }

    public static ImageLoader2<ImageView> fromContext(Context context) {
        return new GlideImageLoader(context);
    }
}
