/*
 * Maps a preset slot number to the matching per-slot view held by a FilmItemViewHolder, and adds
 * small helpers for labels, image loading and margins. Each getter returns one kind of view for
 * slots 0 to 3. Any other slot falls back to slot 0's view, so an out-of-range slot silently edits
 * the first card. The helpers return early, or use an empty string, when given a null context or
 * view.
 */
package app.person.film

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.image.ImageLoaderFactory
import com.pririvia.camera.person.R
import com.pririvia.camera.person.constants.FilmShowType
import com.pririvia.camera.person.view.personPage.adapter.viewholder.FilmItemViewHolder

object FilmItemHelper {

/**
 * 缩略图
 */
fun getThumbnailView(holder: FilmItemViewHolder, presetSlot: Int): ImageView? = with(holder) {
    // Slot 2, for example, yields film2Cover, while slot 7 or -1 yields film0Cover.
    when (presetSlot) {
        0 -> film0Cover
        1 -> film1Cover
        2 -> film2Cover
        3 -> film3Cover
        else -> film0Cover
    }
}

/**
 * 预设位覆盖元素
 */
fun getOverlayView(holder: FilmItemViewHolder, presetSlot: Int): View? = with(holder) {
    when (presetSlot) {
        0 -> film0Line
        1 -> film1Line
        2 -> film2Line
        3 -> film3Line
        else -> film0Line
    }
}

/**
 * 文件名
 */
fun getTitleView(holder: FilmItemViewHolder, presetSlot: Int): TextView? = with(holder) {
    when (presetSlot) {
        0 -> film0Name
        1 -> film1Name
        2 -> film2Name
        3 -> film3Name
        else -> film0Name
    }
}

/**
 * 预设位容器元素
 */
fun getCardLayout(holder: FilmItemViewHolder, presetSlot: Int): ConstraintLayout? = with(holder) {
    when (presetSlot) {
        0 -> film0NameWrapper
        1 -> film1NameWrapper
        2 -> film2NameWrapper
        3 -> film3NameWrapper
        else -> film0NameWrapper
    }
}

/**
 * 预设位 - 便携标识
 */
fun getBadgeView(holder: FilmItemViewHolder, presetSlot: Int): ImageView? = with(holder) {
    when (presetSlot) {
        0 -> film0Package
        1 -> film1Package
        2 -> film2Package
        3 -> film3Package
        else -> film0Package
    }
}

/**
 * 预设位 - 容器元素
 */
fun getFooterLayout(holder: FilmItemViewHolder, presetSlot: Int): ConstraintLayout? = with(holder) {
    when (presetSlot) {
        0 -> film0Layout
        1 -> film1Layout
        2 -> film2Layout
        3 -> film3Layout
        else -> film0Layout
    }
}

/**
 * Both FilmShowType cases are listed with no else branch, so a new case needs a branch here. A
 * null context yields an empty string.
 */
fun getShowTypeLabel(context: Context?, type: FilmShowType): String {
    return when (type) {
        FilmShowType.MYSELF -> context?.getString(R.string.person_page_my) ?: ""
        FilmShowType.ALL -> context?.getString(R.string.person_page_all) ?: ""
    }
}

/**
 * 使用 ImageLoader 加载图片
 */
fun loadImage(context: Context?, imageView: ImageView?, imagePath: String) {
    // Nothing is loaded and no error is raised when either argument is null.
    if (imageView == null || context == null) {
        return
    }

    ImageLoaderFactory.forContext(context).load(imageView, imagePath, null)
}

/**
 * 设置 margin
 * @param view 目标View
 * @param top 上边距
 * @param bottom 下边距，默认为0
 * left 和 right 保持为0
 */
fun setMargins2(view: ImageView?, top: Int, bottom: Int = 0) {
    if (view != null) {
        val params = view.layoutParams
        // Other layout params types are left untouched. Reassigning the params makes the view
        // request a new layout, and any existing left and right margins are overwritten with 0.
        if (params is ViewGroup.MarginLayoutParams) {
            params.setMargins(0, top, 0, bottom)
            view.layoutParams = params
        }
    }
}
}
