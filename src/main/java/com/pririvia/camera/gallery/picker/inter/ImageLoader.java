/*
 * Draws an image path into an ImageView at a requested size and clears loader caches;
 * implementations are Serializable.
 */
package com.pririvia.camera.gallery.picker.inter;

import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {
  void displayImage(String path, ImageView imageView, int width, int height);

  void clearMemoryCache();
}
