/*
 * Builds a vertical view for one template message and loads its picture later. init must come
 * first, because parsePushCustomContent returns null until a context and a payload are set. Each
 * parse queues its ImageView and URL in two parallel lists. handlePushImages then starts a Glide
 * load for each pair and empties both lists, so only views parsed since the last call get
 * pictures. A tap on the root asks TemplateManager for the click Intent and hands it to the
 * listener.
 */
package com.yy.pushsvc.template;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the view of a custom (template) message: its title, text and picture, and a click that
 * hands on the message's click intent.
 */
public class YYPushCustomViewUtil {
    private String pushId;
    private long msgId;
    private String channelType;
    private int notificationId;
    private JSONObject payload;
    private Context context;
    private String viewData;
    private IImgFailCallback imgFailCallback;
    /**
     * A parallel list to imageUrls: entry i shows URL i. Both lists grow together in parse and are
     * cleared together in handlePushImages.
     */
    private final List<ImageView> imageViews = new ArrayList<>();
    private final List<String> imageUrls = new ArrayList<>();

    public void init(String pushId, long msgId, String channelType, int notificationId, JSONObject payload,
                     Context context, boolean isLockScreen, String viewData, IImgFailCallback imgFailCallback) {
        this.pushId = pushId;
        this.msgId = msgId;
        this.channelType = channelType;
        this.notificationId = notificationId;
        this.payload = payload;
        this.context = context;
        this.viewData = viewData;
        this.imgFailCallback = imgFailCallback;
    }

    /**
     * Returns the first non-empty value across the keys in order, checking yycustompushdata before
     * the top-level payload for each key, or "" when none is found. For example,
     * text("desc","text") with custom {"desc":""} and top-level {"text":"B"} gives "B". Unlike
     * TemplateManager, an empty custom value falls back here.
     */
    private String text(String... keys) {
        JSONObject custom = payload.optJSONObject("yycustompushdata");
        for (String key : keys) {
            // optString gives "" for a missing key, so an absent custom object and an absent key
            // both fall through to the top level.
            String value = custom != null ? custom.optString(key) : "";
            if (TextUtils.isEmpty(value)) {
                value = payload.optString(key);
            }
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return "";
    }

    public ViewEntity parsePushCustomContent(boolean isNotification, ViewGroup parent, final OnViewClickListener listener) {
        if (context == null || payload == null) {
            return null;
        }
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Converts 12dp to pixels and truncates the result; for example, density 2.625 gives 31.5,
        // which becomes 31.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        String image = text("image", "img", "imgUrl");
        // viewData becomes the picture only when no image key is set and it starts with "http",
        // which also covers https.
        if (TextUtils.isEmpty(image) && viewData != null && viewData.startsWith("http")) {
            image = viewData;
        }
        if (!TextUtils.isEmpty(image)) {
            ImageView iv = new ImageView(context);
            iv.setAdjustViewBounds(true);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Full width with a height that follows the picture, since adjustViewBounds keeps its
            // aspect ratio.
            root.addView(iv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageViews.add(iv);
            imageUrls.add(image);
        }
        TextView title = new TextView(context);
        title.setText(text("title"));
        // setTextSize without a unit takes scaled pixels.
        title.setTextSize(16);
        root.addView(title);
        TextView desc = new TextView(context);
        desc.setText(text("desc", "text", "content"));
        root.addView(desc);
        // The Intent is built at tap time, through the TemplateManager singleton, which needs its
        // own init; a null listener makes the tap do nothing.
        root.setOnClickListener(v -> {
            if (listener != null) {
                Intent intent = TemplateManager.getInstance().getClassIntent(payload, notificationId, msgId, channelType);
                // Replaces the payload's pushId with the one given to init.
                intent.putExtra(ClickIntentUtil.PUSHI_D, pushId);
                listener.onViewClick(intent);
            }
        });
        return new ViewEntity(root);
    }

    /** Loads the pictures of the views built so far. */
    public void handlePushImages(Object tag, int notificationId) {
        for (int i = 0; i < imageViews.size(); i++) {
            // A final copy so each listener reports the URL of its own load.
            final String url = imageUrls.get(i);
            Glide.with(context).load(url).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    if (imgFailCallback != null) {
                        imgFailCallback.onImgLoadFail(url);
                    }
                    // Returning false lets Glide continue its normal failure handling for the
                    // target.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Returning false lets Glide set the drawable on the ImageView itself.
                    return false;
                }
            }).into(imageViews.get(i));
        }
        // The lists are cleared right after the loads start, so a second call finds nothing to
        // load for these views.
        imageViews.clear();
        imageUrls.clear();
    }
}
