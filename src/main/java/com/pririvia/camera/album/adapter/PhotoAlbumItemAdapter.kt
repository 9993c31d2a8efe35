/*
 * Binds the album screen's photo grid, with an import card at adapter position 0 and each photo at
 * its list index plus one. Taps and long presses both go through handleItemClick. In select mode
 * it adds or removes the photo in the inherited selected list, keeps to the optional maximum,
 * redraws the affected cells and reports to the event listener; outside select mode it forwards
 * the photo index. onBindViewHolder reads the same selection list to draw masks and order badges,
 * so getPhotos and getSelectedPhotos must stay in step. proSubscribeLayout is captured when the
 * import card is created and is shown or hidden later.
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
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.album.R
import com.pririvia.camera.data.api.bean.FilmPhotoBean
import com.pririvia.camera.data.api.bean.Photo
import com.makeramen.roundedimageview.RoundedImageView
import java.text.SimpleDateFormat
import java.util.Locale

class PhotoAlbumItemAdapter(
    data: MutableList<Photo>,
    filmPhotoBeans: MutableList<FilmPhotoBean>
) : AlbumItemBaseAdapter(data) {
    // 定义常量
    private val gap = 7F
    private val padding = 12F
    private val margin = 5F
    private val cornerRadius = 4F
    /**
     * Maps a film tip to its film name; a later bean with the same tip overwrites an earlier one.
     */
    private val filmNames = mutableMapOf<String, String>()
    /**
     * Cell height in pixels: a third of the screen width, minus two margins, plus two paddings and
     * one gap. For a 1080-pixel-wide screen where 5, 12 and 7 dp convert to 15, 36 and 21 pixels,
     * that is 360 - 30 + 72 + 21 = 423.
     */
    private val itemHeight: Int =
        (ScreenUtils.getDisplayMetrics2().widthPixels / 3 - ScreenUtils.dpToPx(
            margin
        ) * 2
                + ScreenUtils.dpToPx(padding) * 2 + ScreenUtils.dpToPx(gap))

    /**
     * Assigned only when the import card is inflated, so until then hideProSubscribe and
     * showProSubscribe do nothing.
     */
    var proSubscribeLayout: RelativeLayout? = null

    init {
        // The !! means a bean whose film is null makes the constructor throw.
        filmPhotoBeans.forEach {
            filmNames[it.film!!.tip] = it.film!!.name
        }
    }

    private fun handleItemClick(holder: ViewHolder) {
        // Adapter positions run one ahead of photo indices because position 0 is the import card.
        var position = holder.layoutPosition
        var listener = getEventListener()

        if (isSelectMode()) {
            // The import card cannot be selected.
            if (position == 0) return

            val photo = getPhotos()[position - 1]
            val photoIndex = getSelectedPhotos().indexOf(photo)
            if (photoIndex >= 0) {
                // onPhotoPreview fires before the selection list changes, so the listener sees the
                // old state.
                if (listener != null) {
                    listener.onPhotoPreview(photo)
                }
                getSelectedPhotos().remove(photo)
                // The remaining selections may move down in order, so their cells are redrawn.
                getSelectedPhotos().forEach { notifyItemChanged(getPhotos().indexOf(it) + 1) }
            } else {
                // Adding is allowed when there is no limit (maximum at zero or below) or the
                // selection is still under the limit. With a maximum of 9 and 9 already chosen,
                // only the toast is shown.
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
            if (getSelectedPhotos().size == itemCount - 1) {
                // When every photo is selected, the listener gets onSelectModeChanged and the
                // whole grid is redrawn; any other count reports onSelectAllClick.
                listener?.onSelectModeChanged()
                notifyDataSetChanged()
            } else {
                listener?.onSelectAllClick()
            }
        } else {
            if (listener != null) {
                // Outside select mode the photo index is passed on, so a tap on the import card
                // reports -1.
                listener.onItemClick(holder.itemView, position - 1)
            }
        }
    }

    // 隐藏会员入口
    fun hideProSubscribe() {
        // Switches only from VISIBLE to GONE; an INVISIBLE layout is left as it is.
        proSubscribeLayout?.apply {
            if (visibility == View.VISIBLE)
                visibility = View.GONE
        }
    }

    fun showProSubscribe() {
        proSubscribeLayout?.apply {
            if (visibility == View.GONE)
                visibility = View.VISIBLE
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.apply {
            // Set on every bind, and handleItemClick reads the holder's current layoutPosition
            // rather than the position bound here.
            setOnClickListener {
                handleItemClick(holder)
            }
            if (position == 0) {
                // 添加卡片
                var tvDate = findViewById<TextView>(R.id.tv_date)
                var date = ""
                try {
                    // The import card shows the current month and day as four digits; if
                    // formatting fails, the text stays empty.
                    date = SimpleDateFormat("MMdd", Locale.getDefault()).format(System.currentTimeMillis())
                } catch (e: Exception) {
                    LogUtils.d("日期解析错误，$e")
                }
                tvDate.text = date
                return
            } else {
                // 图片
                var imageMask = findViewById<View>(R.id.image_mask)
                var mark = findViewById<ImageView>(R.id.mark)
                var image = findViewById<ImageView>(R.id.image)
                var filmName = findViewById<TextView>(R.id.film_name)
                var index = findViewById<TextView>(R.id.index)
                var markWithIndex = findViewById<FrameLayout>(R.id.mark_with_index)
                var markWithIndexTxt = findViewById<TextView>(R.id.mark_with_index_txt)

                // 长按进入选择模式
                setOnLongClickListener {
                    // A long press first turns on select mode and tells the listener, then toggles
                    // this photo as a tap would. Returning true stops the normal click from firing
                    // as well.
                    if (!isSelectMode()) {
                        setSelectMode(true)
                        getEventListener()?.onMoreClick()
                    }
                    handleItemClick(holder)

                    true // 返回 true 表示事件已处理
                }

                val photo = getPhotos()[position - 1]
                ImageLoaderFactory.forView(image).setUrl(photo.effect)
                    .placeholder(image.drawable).crossFade().into(image)
                // A tip missing from filmNames yields null, so the label gets no film name.
                filmName.text = filmNames[getPhotos()[position - 1].filmTip]?.toUpperCase()

                // 获取拍摄日期月日：$month$day
                var date = ""
                // The capture time is parsed in the colon-separated year:month:day form and cut
                // down to month and day. An empty time or a parse failure leaves the label empty.
                if (photo.time != "") {
                    try {
                        date = SimpleDateFormat("MMdd", Locale.getDefault()).format(
                            SimpleDateFormat(
                                "yyyy:MM:dd HH:mm:ss", Locale.getDefault()
                            ).parse(photo.time)
                        )
                    } catch (e: Exception) {
                        LogUtils.d("日期解析错误，$e")
                    }
                }
                index.text = date

                if (isSelectMode()) {
                    imageMask.visibility = View.VISIBLE
                    // 用户选择照片的顺序
                    val indexOf = getSelectedPhotos().indexOf(photo)
                    if (position < getPhotos().size + 1) {
                        // With no limit, a plain mark flags selected photos. With a limit, a
                        // numbered badge shows the selection order, so the third selected photo
                        // (indexOf 2) reads 03.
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
                    // Outside select mode every selection overlay is cleared, since a recycled
                    // view may still carry one.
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
                R.layout.album_photo_item_import, parent, false
            )
            // Each new import view replaces the layout held here.
            proSubscribeLayout = view.findViewById(R.id.pro_subcribe)

            // Both layouts get the same fixed height. The cast requires the parent to supply
            // margin layout params.
            var params = view.layoutParams as ViewGroup.MarginLayoutParams
            params.height = itemHeight
            view.layoutParams = params

            view.findViewById<RoundedImageView>(R.id.image_background).cornerRadius = cornerRadius

        } else {
            view = LayoutInflater.from(parent.context).inflate(
                R.layout.album_photo_item, parent, false
            )
            var params = view.layoutParams as ViewGroup.MarginLayoutParams
            params.height = itemHeight
            view.layoutParams = params
        }

        holder = ViewHolder(view)
        return holder
    }

    override fun getItemCount(): Int {
        // One extra item for the import card.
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
