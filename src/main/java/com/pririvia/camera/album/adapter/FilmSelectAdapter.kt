/*
 * Base adapter for a film-style album grid that tracks photo selection and plays a fade-in on
 * photos added by a slide-triggered load. setData rebuilds pendingAnimations, which holds one flag
 * per photo. bindBodyHolder draws the selection state and consumes each flag once to run
 * animateItem. handleItemClick toggles a photo in the shared selected list and index map,
 * refreshes the affected rows and reports to the event listener. An optional overlay layout can be
 * shown or hidden, loadImage chooses the crop mode from the album style, and subclasses decide
 * which positions are footers.
 */
package com.pririvia.camera.album.adapter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import app.camera.util.BuglyHelper
import app.camera.util.ScreenUtils
import app.image.ImageLoaderFactory
import ui.toast.FimoToast as AppToast
import com.pririvia.camera.album.R
import com.pririvia.camera.data.api.bean.AlbumStyle
import com.pririvia.camera.data.api.bean.FilmPhotoBean
import com.pririvia.camera.data.api.bean.Photo

abstract class FilmSelectAdapter(var filmPhotoBean: FilmPhotoBean) :

    AlbumItemBaseAdapter(filmPhotoBean.photos ?: ArrayList()) {

    var currentIndex = 0
    var photoWidth = 0f
    var gutter = 0f
    var topOffset = 0f
    var bottomOffset = 0f

    val cornerRadius = ScreenUtils.dpToPx(5f)
    val strokeWidth = ScreenUtils.dpToPx(2f)

    /**
     * Indexed by photo index (adapter position minus header count); true means the item animates
     * on its next bind.
     */
    val pendingAnimations = mutableListOf<Boolean>()

    override fun setData(data: MutableList<Photo>) {
        val oldSize = getPhotos().size
        super.setData(data)
        val newSize = data.size
        // Rebuilt so its size matches the new data, with every entry starting false.
        pendingAnimations.clear()
        for (i in 0 until newSize) {
            pendingAnimations.add(false) // 初始化
        }

        if (isSliding()) {
            setSliding(false)
            // Example: 20 old photos and 25 new gives addedCount 5, so indices 0 to 4 are flagged.
            // A shrinking list gives a negative count and the loop does nothing.
            val addedCount = newSize - oldSize

            // 新增的照片排在列表前面
            for (position in 0 until addedCount) {
                pendingAnimations[position] = true
            }
        }
    }

    fun bindBodyHolder(holder: BodyVH, position: Int) {
        // Example: with one header row, adapter position 3 maps to photo 2.
        val photoIndex = position - getHeaderCount()

        // Outside select mode, or for positions past the photo list, every selection overlay is
        // hidden.
        if (!isSelectMode() || photoIndex >= getPhotos().size) {
            holder.getMark().visibility = View.INVISIBLE
            holder.getMarkWithIndex().visibility = View.GONE
            holder.getMaskView().visibility = View.INVISIBLE
        } else {
            holder.getMaskView().visibility = View.VISIBLE
            val currentPhoto = getPhotos()[photoIndex]

            if (getSelectedPhotos().indexOf(currentPhoto) >= 0) { // 已经被选择
                holder.getMaskView().visibility = View.INVISIBLE
                if (getMaxSelectCount() > 0) {
                    holder.getMarkWithIndex().visibility = View.VISIBLE
                    // With a positive limit the mark shows the 1-based selection order with a "0"
                    // prefix, so the third selected photo shows "03".
                    holder.getMarkIndexText().text = "0" + (getSelectedPhotos().indexOf(currentPhoto) + 1).toString()
                } else {
                    holder.getMark().visibility = View.VISIBLE
                }
            } else { // 没有被选择
                holder.getMark().visibility = View.INVISIBLE
                holder.getMarkWithIndex().visibility = View.GONE
                holder.getMaskView().visibility = View.VISIBLE // 多选且可多选，显示点
            }
        }

        // The size check guards against indices without a flag. Clearing the flag before animating
        // means the animation plays once, even if the item is bound again.
        if (pendingAnimations.size > photoIndex && pendingAnimations[photoIndex]) {
            pendingAnimations[photoIndex] = false // 标记已处理
            animateItem(holder)
        }
    }

    fun handleItemClick(holder: ViewHolder) {
        val position = holder.layoutPosition
        val photoPosition = position - getHeaderCount()

        // Header and footer taps only report position -1, and only for the last header row while
        // not in select mode.
        if (position < getHeaderCount() || isFooter(position)) {
            // 点击头部或footer时
            if (position == getHeaderCount() - 1 && !isSelectMode()) {
               getEventListener()?.onItemClick(holder.itemView, -1)
            }

        } else {
            if (photoPosition < getPhotos().size) {
                if (isSelectMode()) {
                    val photo = getPhotos()[photoPosition]
                    if (getSelectedPhotos().indexOf(photo) >= 0) { // 点击时在已经选择列表里面，则删除

                        getEventListener()?.onPhotoPreview(photo)
                        getSelectedPhotos().remove(photo)
                        getIndexMap().remove(photo.id)
                        // The index map holds the adapter positions of selected photos, so each
                        // remaining one is refreshed to update its displayed order number.
                        for (i in getIndexMap().values) { // 表面已经被选中的图片index 需要重新排列
                            notifyItemChanged(i)
                        }

                    } else { // 点击时不在已经选择的列表中，添加
                        // A limit of zero or less means unlimited. Otherwise adding stops at the
                        // limit and a toast names it.
                        if (getMaxSelectCount() <= 0 || getSelectedPhotos().size < getMaxSelectCount()) {
                            getEventListener()?.onPhotoPreview(photo)
                            getSelectedPhotos().add(photo)
                            getIndexMap().put(photo.id,position)
                        } else {
                            AppToast.showShortMessageIn(
                                holder.itemView.context,
                                holder.itemView.context.getString(
                                    R.string.album_upload_photo_max_number,
                                    getMaxSelectCount()
                                )
                            )
                        }
                    }

                    notifyItemChanged(position)
                    // This runs even when an add was refused. A selection count equal to the item
                    // count minus the headers and one more row calls onSelectModeChanged, and any
                    // other count calls onSelectAllClick.
                    if (getSelectedPhotos().size == itemCount - getHeaderCount() - 1) {
                        getEventListener()?.onSelectModeChanged()
                    } else {
                        getEventListener()?.onSelectAllClick()
                    }
                } else {
                    getEventListener()?.onItemClick(
                        holder.itemView,
                        photoPosition
                    )
                }

            }
        }
    }

    abstract fun isFooter(position: Int): Boolean

    var overlayLayout: RelativeLayout? = null

    /**
     * The JvmName keeps this method's JVM signature from clashing with the property's generated
     * setter.
     */
    @JvmName("applyOverlayLayout")
    fun setOverlayLayout(layout: RelativeLayout?) {
        overlayLayout = layout
    }

    fun hideOverlay() {
        // Hiding only acts on a VISIBLE overlay and showing only on a GONE one, so an INVISIBLE
        // overlay is left as it is by both.
        if (overlayLayout == null || overlayLayout?.visibility != View.VISIBLE)
            return
        overlayLayout?.visibility = View.GONE
    }
    fun isOverlayVisible(): Boolean {
        return overlayLayout != null && overlayLayout?.visibility == View.VISIBLE
    }

    fun showOverlay() {
        if (overlayLayout == null || overlayLayout?.visibility != View.GONE)
            return
        overlayLayout?.visibility = View.VISIBLE
    }


    fun animateItem(holder: BodyVH) {

        var animator: ValueAnimator
        val film = filmPhotoBean.film
        // For a film that is not positive, the negative image is loaded into the back view and the
        // fade runs from 0. Otherwise the back view keeps its current image and the front starts
        // at 0.1.
        if (film != null && film.isPositive.not()) {
            // 强制加载底片
            loadImage(holder.getImageForBack(), getPhotos()[holder.adapterPosition - getHeaderCount()].negative)
            animator = ValueAnimator.ofFloat(0f, 1f)
        } else {
            animator = ValueAnimator.ofFloat(0.1f, 1f)
        }

        animator.duration = 2000 // 动画时长 2 秒
        animator.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation: ValueAnimator ->
            val animatedValue = animation.animatedValue as Float
            // The two alphas always sum to 1, giving a crossfade from the back image to the front
            // image.
            holder.getImageForBack().alpha = 1f - animatedValue

            holder.getImage().alpha = animatedValue

        })

        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator?) {
                holder.getImageForBack().visibility = View.VISIBLE
                holder.getImageForBack().alpha = 1f
                holder.getImage().alpha = 0f
            }

            // Cancel restores the front image to full alpha. End only hides and clears the back
            // view, because the last update already left the front at 1.
            override fun onAnimationCancel(animation: Animator?) {
                holder.getImageForBack().visibility = View.GONE
                holder.getImageForBack().setImageDrawable(null)
                holder.getImageForBack().alpha = 0f
                holder.getImage().alpha = 1f
            }
            override fun onAnimationEnd(animation: Animator?) {
                holder.getImageForBack().visibility = View.GONE
                holder.getImageForBack().setImageDrawable(null)
            }
        })
        animator.start()
    }

    fun loadImage(view: ImageView, url: String?) {
        try {
            if (url.isNullOrEmpty()) {
                view.setImageDrawable(null)
            } else {
                // The 120 album style loads without centerCrop, while every other style crops to
                // fill. The current drawable is passed as the placeholder.
                if (filmPhotoBean.film?.albumStyle == AlbumStyle.STYLE_120) {
                    ImageLoaderFactory.forView(view)
                        .setUrl(url)
                        .placeholder(view.drawable)
                        .into(view)
                } else {
                    ImageLoaderFactory.forView(view)
                        .setUrl(url)
                        .centerCrop()
                        .placeholder(view.drawable)
                        .into(view)
                }
            }
        } catch (e: Exception) {
            // A failed load is reported and swallowed, so binding continues.
            BuglyHelper.reportException(e)
        }
    }
}
