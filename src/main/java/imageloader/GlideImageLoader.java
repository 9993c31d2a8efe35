/*
 * Loads images from a URL into ImageViews through Glide. The constructor binds one RequestManager
 * to the given fragment, activity, context or view. Each load method builds a request from it,
 * sets a placeholder (img_default_cover_bg unless the caller passes one), adds a crop, circle or
 * rounded-corner transformation and starts the load into the view. load, loadWithPlaceholder and
 * loadWithTransform register their transformation twice, once for bitmaps and once wrapped for
 * animated WebP drawables.
 */
package imageloader;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dralavo.imageloader.R;

import app.file.DisplayUtils;

/**
 * <p>Glide 图片加载实现</p>
 */
public class GlideImageLoader implements ImageLoader2<ImageView> {

    /**
     * Shared by every load call; Glide ties its requests to the lifecycle of the object it was
     * obtained for.
     */
    public RequestManager requestManager;

    public GlideImageLoader(Object object) {
        requestManager = resolveRequestManager(object);
    }

    /**
     * Order matters: FragmentActivity is tested before Activity, and Activity before Context,
     * because each is a subclass of the next and would otherwise reach the broader Glide.with
     * overload.
     */
    private RequestManager resolveRequestManager(Object object) {
        if (object instanceof Fragment) {
            return Glide.with((Fragment) object);
        } else if (object instanceof FragmentActivity) {
            return Glide.with((FragmentActivity) object);
        } else if (object instanceof Activity) {
            return Glide.with((Activity) object);
        } else if (object instanceof Context) {
            return Glide.with((Context) object);
        } else if (object instanceof View) {
            return Glide.with((View) object);
        } else {
            // A null argument also ends here, since instanceof is false for null.
            throw new IllegalArgumentException();
        }
    }

    @Override
    public void load(ImageView view, String url) {
        CenterCrop centerCrop = new CenterCrop();
        // isEmpty rules out a null url before contains is called; the match is a substring test,
        // so "a.gif?size=2" also takes this branch.
        if (!TextUtils.isEmpty(url) && url.contains(".gif")) {
            // The only difference from the other branch is the ARGB_8888 decode format.
            requestManager.asDrawable().format(DecodeFormat.PREFER_ARGB_8888).load(url)
                    .optionalTransform(centerCrop)
                    .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(centerCrop))
                    .placeholder(R.drawable.img_default_cover_bg)
                    .into(view);
        } else {
            requestManager.load(url)
                    .optionalTransform(centerCrop)
                    .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(centerCrop))
                    .placeholder(R.drawable.img_default_cover_bg)
                    .into(view);
        }
    }

    @Override
    public void loadWithPlaceholder(ImageView view, String url, int placeholder) {
        CenterCrop centerCrop = new CenterCrop();
        requestManager.load(url)
                .optionalTransform(centerCrop)
                .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(centerCrop))
                .placeholder(placeholder)
                .into(view);
    }

    @Override
    public void loadWithTransform(ImageView view, String url, int placeholder, BitmapTransformation transformation) {
        // The caller's transformation is used both for bitmaps and for WebP frames.
        requestManager.load(url)
                .optionalTransform(transformation)
                .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(transformation))
                .placeholder(placeholder)
                .into(view);
    }

    @Override
    public void loadCircle(ImageView view, String url) {
        // The circle crop is applied through RequestOptions.bitmapTransform, and no WebpDrawable
        // transformation is added here.
        requestManager.load(url)
                .placeholder(R.drawable.img_default_cover_bg)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(view);
    }

    @Override
    public void loadCircleWithPlaceholder(ImageView view, String url, int placeholder) {
        requestManager.load(url)
                .placeholder(placeholder)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(view);
    }

    @Override
    public void loadRounded(ImageView view, String url, float radiusDp) {
        loadRoundedWithPlaceholder(view, url, R.drawable.img_default_cover_bg, radiusDp);
    }

    @Override
    public void loadRoundedWithPlaceholder(ImageView view, String url, int placeholder, float radiusDp) {
        RequestOptions options = new RequestOptions();
        // radiusDp is converted to pixels with DisplayUtils.dipToPixels. Zero or more adds a
        // CenterCrop; RoundedCorners is added only when the pixel radius is positive.
        int radiusPx = DisplayUtils.dipToPixels(radiusDp);
        if (radiusDp >= 0) {
            if (radiusPx > 0) {
                // CenterCrop runs before RoundedCorners, so corners are cut from the cropped
                // image; e.g. radiusDp 4 converting to 12 px gives CenterCrop then
                // RoundedCorners(12).
                options.transform(new CenterCrop(), new RoundedCorners(radiusPx));
            } else {
                options.transform(new CenterCrop());
            }
        } else if (radiusPx > 0) {
            options.transform(new RoundedCorners(radiusPx));
        }
        requestManager.load(url)
                .placeholder(placeholder)
                .apply(options)
                .into(view);
    }
}
