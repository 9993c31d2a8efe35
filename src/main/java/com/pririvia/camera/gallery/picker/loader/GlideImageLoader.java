/*
 * Implements the image loader with Glide, center-cropping the image at the path into the view.
 */
package com.pririvia.camera.gallery.picker.loader;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pririvia.camera.gallery.picker.inter.ImageLoader;

import app.camera.util.DeviceUtils;

public class GlideImageLoader implements ImageLoader {
  @Override
  public void displayImage(String path, ImageView imageView, int width, int height) {
    // Loads nothing when the view's context is no longer a live activity, so no Glide request
    // starts for a finished screen.
    if (DeviceUtils.isActivityAlive(imageView.getContext())) {
      Glide.with(imageView.getContext())
              .load(path)
              .centerCrop()
              .into(imageView);

    }
  }

  @Override
  public void clearMemoryCache() {
  }
}
