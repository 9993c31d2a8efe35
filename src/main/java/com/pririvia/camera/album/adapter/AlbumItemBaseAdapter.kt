/*
 * Base RecyclerView adapter for an album grid that holds either photos or video filter tasks, and
 * counts items from whichever list the video-mode flag picks. It also keeps selection state: a
 * select-mode flag, a checked flag, a slide position, and separate lists of selected photos and
 * videos, which setChecked and setSelectMode reset together. Subclasses supply the header count
 * and the binding, and use BodyVH for cell views. Events go out through one AlbumItemListener, and
 * the alpha, scale and sliding values are only stored here for subclasses to read.
 */
package com.pririvia.camera.album.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pririvia.camera.album.R
import com.pririvia.camera.data.api.bean.Photo
import com.pririvia.flutter.imp.VideoFilterTask

abstract class AlbumItemBaseAdapter(data: List<Photo> = arrayListOf()) : RecyclerView.Adapter<AlbumItemBaseAdapter.ViewHolder>() {
    private var photos = data
    private var videoTasks = ArrayList<VideoFilterTask>()
    private var eventListener: AlbumItemListener? = null
    private val typePhoto = 1
    private val typeVideo = 2
    private val maxSelectCount = 9
    private var columnCount: Int = 0

    fun setPhotos(photos: List<Photo>) {
        this.photos = photos
    }

    open fun getItemType(): Int = getTypePhoto()

    open fun getHeaderCount() = 0

    /**
     * Extra view types for subclasses, numbered from 3 so they never clash with typePhoto (1) or
     * typeVideo (2).
     */
    val headerViewType = 3
    val importViewType = 4
    val footerViewType = 5
    val emptyViewType = 6

    /**
     * Replaces the shown photo that has the same id and redraws its cell.
     */
    fun updatePhoto(photo: Photo) {
        // Matches by id, so the incoming photo may be a different object; the notified position is
        // shifted past headers, e.g. index 2 with one header redraws adapter position 3.
        val index = photos.indexOfFirst { it.id == photo.id }
        if (index < 0) return
        (photos as? MutableList<Photo>)?.set(index, photo)
        notifyItemChanged(index + getHeaderCount())
    }

    fun setEventListener(listener: AlbumItemListener?) {
        eventListener = listener
    }

    /**
     * Keeps the given list itself rather than a copy, unlike the video constructor.
     */
    fun setVideoTasks(list: ArrayList<VideoFilterTask>) {
        videoTasks = list
    }

    fun getPhotos(): List<Photo> {
        return this.photos
    }

    fun getAllPhotos(): List<Photo> {
        return this.photos
    }

    fun getEventListener() = this.eventListener

    fun getVideoTasks(): ArrayList<VideoFilterTask> {
        return this.videoTasks
    }

    /**
     * Counts only the active list, which is videos in video mode and photos otherwise; header rows
     * are not added here.
     */
    override fun getItemCount(): Int {
        return if (isVideoMode) {
            videoTasks.size
        } else {
            photos.size
        }
    }

    fun getDataSize(): Int {
        return if (isVideoMode) {
            videoTasks.size
        } else {
            photos.size
        }
    }

    fun getMaxSelectCount(): Int {
        return this.maxSelectCount
    }

    fun getColumnCount(): Int {
        return this.columnCount
    }

    fun getTypePhoto(): Int {
        return this.typePhoto
    }

    fun getTypeVideo(): Int {
        return this.typeVideo
    }

    fun getVideoTaskList(): List<VideoFilterTask> {
        return videoTasks
    }

    private var isSelectMode = false

    private var isChecked = false

    private var position = 0

    private var itemAlpha = 0f
    private var itemScale = 0f

    private var isSliding = false

    fun getPosition() = position

    fun getItemAlpha() = itemAlpha

    fun getItemScale() = itemScale

    fun isSliding() = isSliding

    private var isVideoMode = false

    fun isSelectMode(): Boolean {
        return isSelectMode
    }

    fun isChecked(): Boolean {
        return isChecked
    }

    fun isVideoMode(): Boolean {
        return isVideoMode
    }

    fun getSelectedPhotos(): ArrayList<Photo> {
        return selectedPhotos
    }

    /**
     * Drops the photo from the selection only, not from the shown photos, then redraws every cell.
     */
    fun removePhoto(photo: Photo) {
        selectedPhotos.remove(photo)
        notifyDataSetChanged()
    }

    private val selectedPhotos = ArrayList<Photo>()
    private val indexMap = HashMap<Long, Int>()

    fun setItemAlpha(value: Float) {
        itemAlpha = value
    }

    fun setItemScale(value: Float) {
        itemScale = value
    }

    fun setSliding(value: Boolean) {
        isSliding = value
    }

    open inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface AlbumItemListener {

        /**
         * 点击进入更多照片页面事件
         */
        fun onMoreClick()


        fun onPhotoPreview(photo: Photo)
        /**
         * 点击条目
         * @param view 所处 view
         */
        fun onItemClick(view: View, position: Int)

        fun onSelectModeChanged()

        /**
         * 点击全选
         */
        fun onSelectAllClick()
    }

    /**
     *
     * @param position Int 滑动的位置
     */
    fun setPositionState(set: Boolean, position: Int) {
        // setChecked runs first because setChecked(false) resets position to 0; assigning
        // afterwards keeps the passed position.
        setChecked(set)
        this.position = position
    }

    fun setSelectMode(selectMode: Boolean) {
        isSelectMode = selectMode
        // setChecked(true) clears both selections, so choosing starts with nothing chosen.
        setChecked(true)
    }

    /**
     * setChecked(false) calls setSelectMode(false), which calls back into setChecked(true); that
     * inner call does not recurse, so the net result is select mode off, position 0, unchecked and
     * both selections empty. setChecked(true) only sets the flag and clears the selections.
     */
    fun setChecked(check: Boolean) {
        if (!check) {
            setSelectMode(false)
            position = 0
        }
        isChecked = check
        selectedPhotos.clear()
        selectedVideos.clear()
    }


    fun getIndexMap(): HashMap<Long, Int> {
        return indexMap
    }

    fun setVideoMode(b: Boolean) {
        isVideoMode = b
    }

    fun getSelectedVideos(): ArrayList<VideoFilterTask> {
        return selectedVideos
    }

    fun setOnEventListener(onEventListener: AlbumItemListener) {
        this.eventListener = onEventListener
    }

    open fun setData(data: MutableList<Photo>) {
        photos = data
    }

    /**
     * Runs before any secondary constructor body, so the video constructor can still override
     * this.
     */
    init {
        isVideoMode = false
    }


    private val selectedVideos = ArrayList<VideoFilterTask>()

    /**
     * The primary constructor runs first with an empty photo list, then the tasks are copied into
     * the adapter's own list, so adding to or removing from the passed list later has no effect
     * here; setting isVideoMode after the init block makes it stick.
     */
    constructor(data: ArrayList<VideoFilterTask>?, isVideo: Boolean) : this() {
        data?.let { videoTasks.addAll(it) }
        isVideoMode = isVideo
    }

    /**
     * Cell holder that looks up its child views once when created; the item layout must contain
     * every one of these ids, and the getters hand out the same views for subclasses to bind.
     */
    open inner class BodyVH(view: View) : ViewHolder(view) {

        private val maskView: View =
            itemView.findViewById(R.id.image_mask)
        private val markView: ImageView =
            itemView.findViewById(R.id.mark)
        private val markWithIndexView: View =
            itemView.findViewById(R.id.mark_with_index)
        private val markIndexText: TextView =
            itemView.findViewById(R.id.mark_with_index_txt)
        private val imageView: ImageView =
            itemView.findViewById(R.id.image)
        private val imageForBackView: ImageView =
            itemView.findViewById(R.id.image_for_back)
        private val filmNameText: TextView =
            itemView.findViewById(R.id.film_name)
        private val rowIndexText: TextView =
            itemView.findViewById(R.id.row_index)
        private val indexText: TextView = itemView.findViewById(R.id.index)
        private val indexEndText: TextView =
            itemView.findViewById(R.id.index_end)

        fun getFilmName(): TextView {
            return filmNameText
        }

        fun getImage(): ImageView {
            return imageView
        }

        fun getImageForBack(): ImageView {
            return imageForBackView
        }

        fun getMaskView(): View {
            return maskView
        }

        fun getIndexText(): TextView {
            return indexText
        }

        fun getIndexEndText(): TextView {
            return indexEndText
        }

        fun getMark(): ImageView {
            return markView
        }

        fun getMarkIndexText(): TextView {
            return markIndexText
        }

        fun getMarkWithIndex(): View {
            return markWithIndexView
        }

        fun getRowIndexText(): TextView {
            return rowIndexText
        }

    }

}
