/*
 * Shows photo albums in a grid list whose first entry is an "all photos" item, followed by one
 * entry per album. Clicking an entry plays a shrink animation and reports the album to the
 * listener, or null for the first entry. Clicks then stay locked for 500 ms. The click path and
 * updateFolders share canClick and pendingFolders: a list that arrives while clicks are locked is
 * held and applied when the lock releases.
 */
package com.pririvia.camera.gallery.picker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.pririvia.camera.base.app.RuntimeContext;
import com.pririvia.camera.gallery.R;

import app.camera.util.ScreenUtils;
import app.device.ViewAnimationsKt;
import app.image.ImageLoaderFactory;
import app.camera.core.gallery.picker.bean.PhotoAlbum;
import app.camera.core.gallery.picker.bean.PhotoInfo;

import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.ViewHolder> {
  public final LayoutInflater inflater;
  public List<PhotoAlbum> folders;
  public OnFolderSelectListener selectListener;
  public int itemSize;
  /**
   * Cleared when a click starts and set again 500 ms after the animation ends; while false, clicks
   * are ignored and updateFolders holds lists back.
   */
  public boolean canClick;//是否可点击
  /**
   * Latest list passed to updateFolders while clicks were locked; only the most recent one is
   * kept.
   */
  private List<PhotoAlbum> pendingFolders;

  public FolderAdapter(Context context) {
    inflater = LayoutInflater.from(context);
    folders = new ArrayList<>();
    canClick = true;
    // Square cell side for two columns with three 15dp gaps; e.g. a 1080 px screen at 3x density
    // gives (1080 - 135) / 2 = 472 px after integer division.
    itemSize = (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(15f) * 3) / 2;
  }

  private void onFolderClick(final ViewHolder holder) {
    if (!canClick) {
      return;
    }
    canClick = false;
    holder.background.setSelected(true);
    ViewAnimationsKt.startScaleAnimation(holder.photoLayout, 1f, 0.9f, 150L, new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // Adapter position 0 is the all-photos entry and is reported as null; position n maps to
        // folders[n - 1]. selectListener must be set before any click reaches here.
        selectListener.onFolderSelected(holder.getAdapterPosition() == 0 ? null : folders.get(holder.getAdapterPosition() - 1));
        // After 500 ms the pressed state and the animation are reset. pendingFolders is cleared
        // before updateFolders is called, and canClick is already true, so the held list is
        // applied rather than held again.
        holder.background.postDelayed(() -> {
          canClick = true;
          holder.background.setSelected(false);
          holder.photoLayout.clearAnimation();
          if (pendingFolders != null) {
            List<PhotoAlbum> pending = pendingFolders;
            pendingFolders = null;
            updateFolders(pending);
          }
        }, 500L);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });
  }

  /**
   * Sums photos over all albums, e.g. albums of 3 and 5 photos give 8; an exception while summing
   * is printed and the sum reached so far is returned.
   */
  private int getTotalCount() {
    int totalCount = 0;
    try {
      if (folders != null && folders.size() > 0) {
        for (PhotoAlbum folder : folders) {
          totalCount += folder.photoInfoList.size();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return totalCount;
  }

  private void loadCover(ViewHolder holder, PhotoInfo photoInfo) {
    // On Android 9 and later the cover is loaded from its uri, on older versions from its file
    // path; both are resized to a square of half the screen width.
    if (RuntimeContext.isAboveAndroid9()) {
      ImageLoaderFactory.INSTANCE.forView(holder.coverImage).load(photoInfo.uri)
              .resize(ScreenUtils.getScreenWidth() / 2f, ScreenUtils.getScreenWidth() / 2f)
              .into(holder.coverImage);
    } else {
      ImageLoaderFactory.INSTANCE.forView(holder.coverImage).setUrl(photoInfo.path)
              .resize(ScreenUtils.getScreenWidth() / 2f, ScreenUtils.getScreenWidth() / 2f)
              .into(holder.coverImage);
    }
  }

  @Override
  public int getItemCount() {
    // One extra row for the all-photos entry, so an empty album list still shows one item.
    return folders.size() + 1;
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    if (position == 0) {
      holder.nameText.setText(R.string.gallery_all_photo);
      holder.countText.setText(String.valueOf(getTotalCount()));
      if (folders.size() > 0) {
        // The all-photos entry reuses the first album's cover; with no albums, no cover is loaded.
        loadCover(holder, folders.get(0).cover);
      }
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onFolderClick(holder);
        }
      });
    } else {
      PhotoAlbum folder = folders.get(position - 1);
      holder.nameText.setText(folder.name);
      holder.countText.setText(String.valueOf(folder.photoInfoList.size()));
      loadCover(holder, folder.cover);
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onFolderClick(holder);
        }
      });
    }
  }

  @NonNull
  @Override
  public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = inflater.inflate(R.layout.gallery_item_folder, parent, false);
    // The photo area's params are set to itemSize in place, and the same params object is given to
    // the background view so both form the same square.
    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.findViewById(R.id.layout_grallery_folder_photo).getLayoutParams();
    layoutParams.width = layoutParams.height = itemSize;
    view.findViewById(R.id.v_gallery_folder_bg).setLayoutParams(layoutParams);
    return new ViewHolder(view);
  }

  public class ViewHolder extends RecyclerView.ViewHolder {
    public TextView nameText;
    public TextView countText;
    public ImageView coverImage;
    public View photoLayout;
    public View background;

    public ViewHolder(View itemView) {
      super(itemView);
      photoLayout = itemView.findViewById(R.id.layout_grallery_folder_photo);
      coverImage = itemView.findViewById(R.id.iv_gallery_folder_image);
      nameText = itemView.findViewById(R.id.tv_gallery_folder_name);
      countText = itemView.findViewById(R.id.tv_gallery_photo_num);
      background = itemView.findViewById(R.id.v_gallery_folder_bg);
    }
  }

  public void updateFolders(List<PhotoAlbum> folders) {
    if (folders == null) {
      return;
    }
    // While a click is in progress the new list is held back and applied once clicks are allowed
    // again.
    if (!canClick) {
      pendingFolders = folders;
      return;
    }
    // The list is kept by reference and every row is rebound.
    this.folders = folders;
    notifyDataSetChanged();
  }

  public void setSelectListener(OnFolderSelectListener listener) {
    selectListener = listener;
  }

  public interface OnFolderSelectListener {
    void onFolderSelected(PhotoAlbum photoAlbum);
  }
}
