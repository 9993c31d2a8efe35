/*
 * Binds a Polaroid-style album grid, with an import card at position 0 and each photo at its list
 * index plus one. handleItemClick toggles a photo in the inherited selected list within the
 * optional maximum, redraws the affected cells and reports to the event listener; outside select
 * mode it forwards the photo index. onBindViewHolder loads each photo with rounded, center-cropped
 * corners and draws masks and order badges from the same selection list.
 */
package com.pririvia.camera.album.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.camera.util.ScreenUtils
import app.image.ImageLoaderFactory
import ui.toast.FimoToast as AppToast
import com.pririvia.camera.album.R
import com.pririvia.camera.data.api.bean.FilmPhotoBean
import com.pririvia.camera.data.api.bean.Photo

class PhotoPolaroidAlbumItemAdapter(
    data: MutableList<Photo>,
    filmPhotoBeans: MutableList<FilmPhotoBean>
) : AlbumItemBaseAdapter(data) {
    // 定义常量
    private val filmNames = mutableMapOf<String, String>()
    /**
     * Margin and corner radius, both 8 dp in pixels, computed on first use.
     */
    private val dpMargin: Int by lazy {
        ScreenUtils.dpToPx(8F)
    }
    private val dpRound: Float by lazy {
        ScreenUtils.dpToPx(8F).toFloat()
    }
    /**
     * Cell height: the width left after 66 dp of spacing, split into three columns, then scaled by
     * 152/103. A 1080-pixel screen where 66 dp is 198 pixels gives 882 / 3 = 294, then 294 × 152 /
     * 103 ≈ 433.86, truncated to 433.
     */
    private val itemHeight: Int =
        (((ScreenUtils.getDisplayMetrics2().widthPixels - ScreenUtils.dpToPx(66F))
            / 3.0F) * 152 / 103.0F).toInt()

    var proSubscribeLayout: RelativeLayout? = null

    init {
        // A later bean with the same tip overwrites an earlier one, and a bean whose film is null
        // makes the constructor throw through !!.
        filmPhotoBeans.forEach {
            filmNames[it.film!!.tip] = it.film!!.name
        }
    }

    private fun handleItemClick(holder: ViewHolder) {
        var position = holder.layoutPosition
        var listener = getEventListener()

        if (isSelectMode()) {
            // Position 0 is the import card and cannot be selected; photo indices are the position
            // minus one.
            if (position == 0) return

            val photo = getPhotos()[position - 1]
            val photoIndex = getSelectedPhotos().indexOf(photo)
            if (photoIndex >= 0) {
                if (listener != null) {
                    listener.onPhotoPreview(photo)
                }
                getSelectedPhotos().remove(photo)
                // The remaining selections may move down in order, so their cells are redrawn.
                getSelectedPhotos().forEach { notifyItemChanged(getPhotos().indexOf(it) + 1) }
            } else {
                // Adding is allowed with no limit (maximum at zero or below) or while the
                // selection is under the limit; otherwise a toast names the maximum and nothing
                // changes.
                if (getMaxSelectCount() > 0 && getSelectedPhotos().size < getMaxSelectCount() || getMaxSelectCount() <= 0) {
                    if (listener != null) {
                        listener.onPhotoPreview(photo)
                    }
                    getSelectedPhotos().add(photo)
                } else {
                    AppToast.showShortMessageIn(
                        holder.itemView.context, holder.itemView.context.getString(
                            R.string.album_upload_photo_max_number, getMaxSelectCount()
                        )
                    )
                }
            }
            // 刷新界面
            notifyItemChanged(position)

            // 全选通知
            // - 1 是因为添加照片按钮占了一个位置
            if (getSelectedPhotos().size == getItemCount() - 1) {
                // A full selection reports onSelectModeChanged and redraws every cell; any other
                // count reports onSelectAllClick.
                listener?.onSelectModeChanged()
                notifyDataSetChanged()
            } else {
                listener?.onSelectAllClick()
            }
        } else {
            if (listener != null) {
                // A tap on the import card outside select mode reports index -1.
                listener.onItemClick(holder.itemView, position - 1)
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.apply {
            setOnClickListener {
                handleItemClick(holder)
            }
            // The import card has nothing to bind beyond its click listener.
            if (position == 0) {
                // 添加卡片
                return
            } else {
                // 图片
                var imageMask = findViewById<View>(R.id.image_mask)
                var mark = findViewById<ImageView>(R.id.mark)
                var image = findViewById<ImageView>(R.id.image)
                var markWithIndex = findViewById<FrameLayout>(R.id.mark_with_index)
                var markWithIndexTxt = findViewById<TextView>(R.id.mark_with_index_txt)

                // 长按进入选择模式
                setOnLongClickListener {
                    // A long press turns on select mode and tells the listener, then toggles this
                    // photo as a tap would. Returning true stops the normal click from firing as
                    // well.
                    if (!isSelectMode()) {
                        setSelectMode(true)
                        getEventListener()?.onMoreClick()
                    }
                    handleItemClick(holder)
                    true // 返回 true 表示事件已处理
                }

                val photo = getPhotos()[position - 1]
                ImageLoaderFactory.forView(image).setUrl(photo.effect)
                    .placeholder(image.drawable).centerCropRadius(dpRound).crossFade().into(image)

                if (isSelectMode()) {
                    imageMask.visibility = View.VISIBLE
                    // 用户选择照片的顺序
                    val indexOf = getSelectedPhotos().indexOf(photo)
                    if (position < getPhotos().size + 1) {
                        // With no limit, a plain mark flags selected photos. With a limit, a
                        // numbered badge shows the order, so indexOf 0 reads 01.
                        if (getMaxSelectCount() <= 0) {
                            if (indexOf >= 0) {
                                mark.visibility = View.VISIBLE
                                imageMask.visibility = View.INVISIBLE
                            } else {
                                mark.visibility = View.INVISIBLE
                                imageMask.visibility = View.VISIBLE
                            }
                        } else {
                            if (indexOf >= 0) {
                                markWithIndex.visibility = View.VISIBLE
                                imageMask.visibility = View.INVISIBLE
                                markWithIndexTxt.text = "0${indexOf + 1}"
                            } else {
                                markWithIndex.visibility = View.GONE
                                imageMask.visibility = View.VISIBLE
                            }
                        }
                    }
                } else {
                    // Clears every selection overlay, since a recycled view may still carry one
                    // from select mode.
                    mark.visibility = View.INVISIBLE
                    imageMask.visibility = View.INVISIBLE
                    markWithIndex.visibility = View.GONE
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var holder: ViewHolder
        var view: View
        if (viewType == importViewType) {
            view = LayoutInflater.from(parent.context).inflate(
                R.layout.album_polaroid_import_item, parent, false
            )
            // Only the import card gets its picture here and a margin on all four sides; photo
            // cells keep the margins from their layout.
            view.findViewById<ImageView>(R.id.ivPicture)
                .setImageResource(R.drawable.album_polaroid_all_pic_import)

            var params = view.layoutParams as ViewGroup.MarginLayoutParams
            params.height = itemHeight
            params.setMargins(dpMargin, dpMargin, dpMargin, dpMargin)
            view.layoutParams = params
        } else {
            view = LayoutInflater.from(parent.context).inflate(
                R.layout.album_polaroid_photo_item, parent, false
            )
            var params = view.layoutParams as ViewGroup.MarginLayoutParams
            params.height = itemHeight
            view.layoutParams = params
        }

        holder = ViewHolder(view)
        return holder
    }

    override fun getItemCount(): Int {
        return getPhotos().size + 1
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) importViewType else getTypePhoto()
    }

    // 相册界面没有头部
    override fun getHeaderCount(): Int {
        return 0
    }
}
