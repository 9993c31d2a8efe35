/*
 * Shows a grid of photos to pick for upload, each cell showing the photo, its film name and a
 * short date. A click on a cell goes through toggleSelection. In select mode it adds or removes
 * the photo in the base adapter's selected list, redraws the affected cells and tells the event
 * listener; outside select mode it only forwards the click. onBindViewHolder reads the same
 * selected list to set the mask and marks, so the order of that list is what the numbered marks
 * show. The cell height is computed once from the screen width when the adapter is built.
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
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.album.R
import com.pririvia.camera.data.api.bean.FilmPhotoBean
import com.pririvia.camera.data.api.bean.Photo
import ui.toast.FimoToast as AppToast
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Grid adapter for choosing photos to upload; selection state lives in getSelectedPhotos() and getMaxSelectCount()
 * from the base adapter, with a max count <= 0 meaning no limit.
 */
class UploadPhotoAlbumItemAdapter(
    data: List<Photo>,
    filmPhotoBeans: List<FilmPhotoBean>

) : AlbumItemBaseAdapter(data) {
    private val spacing = 7F
    private val padding = 12F
    private val inset = 5F
    /**
     * Integer pixel height made of a third of the screen width, minus two insets, plus two
     * paddings and one spacing; for a 1080 px wide screen where dpToPx multiplies by 3, that is
     * 360 - 30 + 72 + 21 = 423.
     */
    private val itemHeight = (ScreenUtils.getDisplayMetrics2().widthPixels / 3
            - ScreenUtils.dpToPx(inset) * 2
            + ScreenUtils.dpToPx(padding) * 2
            + ScreenUtils.dpToPx(spacing)
            // 格子高度
            )

    private val margin = 4F

    var containerLayout: RelativeLayout? = null

    // 保持胶卷 tip 和 名称的对应
    private var filmNames = mutableMapOf<String, String>().apply {
        // Each bean must have a non-null film, or the !! throws while the adapter is being built;
        // beans that share a tip keep the last name put.
        filmPhotoBeans.forEach {
            put(it.film!!.tip, it.film!!.name)
        }
    }

    /**
     * Toggle the item's selected status and execute callbacks
     */
    private fun toggleSelection(holder: ViewHolder) {
        // layoutPosition is read at click time, so it matches the current layout even though the
        // listener was attached during an earlier bind.
        val position = holder.layoutPosition

        if (isSelectMode()) {
            val photo = getPhotos()[position] 

            // The listener is called before the selection changes, so in the callback the photo is
            // still in its old state.
            if (getSelectedPhotos().indexOf(photo) >= 0) {
                getEventListener()?.onPhotoPreview(photo)
                getSelectedPhotos().remove(photo)
                // The remaining selections may move down in order, so their cells are redrawn.
                getSelectedPhotos().forEach { notifyItemChanged(getPhotos().indexOf(it)) }
            } else {
                // Adding is refused only once a positive max count is reached; a toast then shows
                // the limit and nothing changes.
                if (getMaxSelectCount() <= 0 || (getMaxSelectCount() > 0 && getSelectedPhotos().size < getMaxSelectCount())) {
                    getEventListener()?.onPhotoPreview(photo)
                    getSelectedPhotos().add(photo)
                } else {
                    AppToast.showShortMessageIn(
                        holder.itemView.context,
                        holder.itemView.context.getString(R.string.album_upload_photo_max_number, getMaxSelectCount())
                    )
                }
            }
            // The clicked cell is redrawn in every branch, including an add that was refused.
            notifyItemChanged(position) // Refresh UI

            // When every photo is selected, onSelectModeChanged fires and the whole grid is
            // redrawn; any other count, including the count after a removal, fires
            // onSelectAllClick instead.
            if (getSelectedPhotos().size == itemCount) {
                getEventListener()?.onSelectModeChanged()
                notifyDataSetChanged()
            } else {
                getEventListener()?.onSelectAllClick()
            }
        } else {
            getEventListener()?.onItemClick(holder.itemView, position)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemView = holder.itemView // 需要注意的是 这里 itemView 和 holder.itemView 是一样的

        // The listener is set again on every bind and captures the holder rather than the
        // position.
        itemView.setOnClickListener {
            toggleSelection(holder)
        }
        val maskView = itemView.findViewById<View>(R.id.image_mask)
        val markView = itemView.findViewById<ImageView>(R.id.mark)
        val imageView = itemView.findViewById<ImageView>(R.id.image)
        val tvFilmName = itemView.findViewById<TextView>(R.id.film_name)
        val tvTime = itemView.findViewById<TextView>(R.id.index)
        val markWithIndex = itemView.findViewById<FrameLayout>(R.id.mark_with_index)
        val markWithIndexTxt = itemView.findViewById<TextView>(R.id.mark_with_index_txt)

        val photo: Photo = getPhotos()[position] 


        val imgUrl = photo.effect
        // The view's current drawable serves as the placeholder, so a reused cell keeps its old
        // image until the new one loads.
        ImageLoaderFactory.forView(imageView)
            .setUrl(imgUrl)
            .placeholder(imageView.getDrawable())
            .centerCrop()
            .into(imageView)

        // A photo whose filmTip has no entry in the map gets null text, which leaves the name
        // blank.
        tvFilmName.text = filmNames[(getPhotos()[position] ).filmTip]?.toUpperCase()

        var showTimeTxt = ""
        // The time is expected as "yyyy:MM:dd HH:mm:ss" and shown as four digits of month and day;
        // an empty or unparseable time leaves the label empty, and a parse error is only logged.
        if (photo.time != "") {
            try {
                showTimeTxt = SimpleDateFormat("MMdd", Locale.getDefault())
                    .format(SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault())
                        .parse(photo.time))
            } catch (exception: Exception) {
                LogUtils.d("日期解析错误，$exception")
            }
        }


        tvTime.text = showTimeTxt




        if (isSelectMode()) { // Selection mode opened
            maskView.visibility = View.VISIBLE
            val selectionNum = getSelectedPhotos().indexOf(photo)
            // With no limit, a selected photo shows the plain mark. With a limit, it shows a
            // numbered mark whose text is its 1-based place in the selected list after a leading
            // 0, so the first pick reads "01". Unselected photos keep the mask.
            if (position < getPhotos().size) {
                if (getMaxSelectCount() <= 0) {
                    if (selectionNum >= 0) {
                        markView.visibility = View.VISIBLE
                        maskView.visibility = View.INVISIBLE
                    } else {
                        markView.visibility = View.INVISIBLE
                        maskView.visibility = View.VISIBLE
                    }
                } else {
                    if (selectionNum >= 0) {
                        markWithIndex.visibility = View.VISIBLE
                        maskView.visibility = View.INVISIBLE
                        markWithIndexTxt.text = "0${selectionNum + 1}"
                    } else {
                        markWithIndex.visibility = View.GONE
                        maskView.visibility = View.VISIBLE
                    }
                }
            }
        } else { // Selection mode closed
            // Outside select mode, both marks and the mask are hidden.
            markView.visibility = View.INVISIBLE
            maskView.visibility = View.INVISIBLE
            markWithIndex.visibility = View.GONE
        }
    }

    /**
     * Create Item view and ViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.album_photo_item, parent, false)
        // The inflated params are cast to MarginLayoutParams and only their height is overridden,
        // so the width still comes from the layout and the grid.
        val p = itemView.layoutParams as ViewGroup.MarginLayoutParams
        p.height = itemHeight
        itemView.layoutParams = p

        return ViewHolder(itemView)
    }

    override fun getItemType(): Int = 0

    /**
     * The count follows the base adapter's photo list, which both binding and clicks index by
     * position.
     */
    override fun getItemCount(): Int = getPhotos().size
}
