/*
 * Shows one film's video filter tasks as a list framed by a cover row, an album-name row and a
 * footer row. getItemCount and getItemViewType lay out these rows, onCreateViewHolder gives every
 * row the same computed height, and onBindViewHolder fills video rows from each task's state,
 * thumbnail and negative image. Clicks and long clicks go through handleItemClick, which either
 * toggles the task in getSelectedVideos() or calls an OnVideoActionListener method chosen by the
 * task's state. setVideos replaces the whole task list, and updateVideo swaps in single tasks by
 * taskId.
 */
package com.pririvia.camera.album.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.pririvia.camera.album.R
import com.pririvia.camera.common.widget.FimoTextView
import com.pririvia.camera.data.api.bean.FilmPhotoBean
import com.pririvia.flutter.imp.VideoFilterTask

import app.album.film.TimeFormatter
import app.camera.util.ScreenUtils
import app.image.ImageLoaderFactory
import ui.toast.FimoToast as ToastUtils

import java.io.File

/**
 * The list has three fixed rows around the videos: position 0 shows the film cover, 1 the album
 * name, 2..size+1 the videos, and size+2 a footer. A video at position p is getVideoTasks()[p - 2].
 */
class FilmVideoAdapter(context: Context, data: ArrayList<VideoFilterTask>?, filmPhotoBean:FilmPhotoBean) : AlbumItemBaseAdapter(data,true) {

     val gapLarge = 20f
     val gapSmall = 12f
     val edgeMargin = 5f
     /**
      * A third of the screen width, minus two edge margins, plus two small gaps and one large gap,
      * each converted from dp; with widthPixels 1080 the base is 360 before the dp terms are
      * applied.
      */
     val itemHeight =ScreenUtils.displayMetrics2.widthPixels/3  - ScreenUtils.dpToPx(edgeMargin)*2+ ScreenUtils.dpToPx(gapSmall)*2 +ScreenUtils.dpToPx(
         gapLarge
     )
     var film: FilmPhotoBean? = filmPhotoBean
     var context: Context? = context
     /**
      * Stays null until setListener is called; every callback goes through ?. so events are
      * silently dropped without a listener.
      */
     private var listener:OnVideoActionListener ?=null

     override fun onBindViewHolder(holder: AlbumItemBaseAdapter.ViewHolder, i: Int) {
          val itemView = holder.itemView
          // Set on every row, including the fixed rows, which handleItemClick then filters by
          // position.
          itemView.setOnClickListener(View.OnClickListener { handleItemClick(holder) })

          if (i == 0) {
               val cover = itemView.findViewById<ImageView>(R.id.cover)
               context?.let { Glide.with(it).load(film?.film?.cover2d?.get(0)).into(cover) }
          }else if (i == getVideoTasks().size + 2) {
          } else if (i == 1) {
               val videoFilmAlbumName = itemView.findViewById<FimoTextView>(R.id.video_film_album_name)
               videoFilmAlbumName.text = film?.film?.name
          } else {
               val iMage = itemView.findViewById<View>(R.id.image_mask)
               val imgMask = itemView.findViewById<View>(R.id.img_mask)
               val mark = itemView.findViewById<ImageView>(R.id.mark)
               val image = itemView.findViewById<ImageView>(R.id.image)
               val imageNegative = itemView.findViewById<ImageView>(R.id.image_negative)
               val markWithIndex = itemView.findViewById<FrameLayout>(R.id.mark_with_index)
               val markWithIndexTxt = itemView.findViewById<TextView>(R.id.mark_with_index_txt)
               val videoIndexBottom = itemView.findViewById<TextView>(R.id.video_index_bottom)
               val videoIndexTop = itemView.findViewById<TextView>(R.id.video_index_top)
               val videoDuration = itemView.findViewById<TextView>(R.id.video_duration)
               val progress = itemView.findViewById<TextView>(R.id.progress)
               val llRetry = itemView.findViewById<LinearLayout>(R.id.llRetry)
               // The first long press turns on select mode and notifies the listener, then runs
               // the normal click path so the pressed video is selected at once.
               itemView.setOnLongClickListener(View.OnLongClickListener {
                    if (!isSelectMode()) {

                         setSelectMode(true)
                         listener?.onSelectModeStarted()
                    }
                    handleItemClick(holder)
                    true
               })
               // 每三个视频一组，显示 1、2、3 序号
               val indexStr = if (i == 2) {
                    "1"
               } else {
                    // Numbers videos in repeating groups of three from the row position, e.g.
                    // position 5 gives (5 - 2) % 3 = 0, shown as "3", and position 4 gives "2".
                    val index = (i - 2) % 3
                    if (index == 0) "3" else index.toString()
               }
               videoIndexBottom.text = indexStr
               videoIndexTop.text = videoIndexBottom.text
               // Rows past the two leading fixed rows map to the task list with an offset of two.
               val videoFilterTask = getVideoTasks()[i - 2]
               val stateType = videoFilterTask.taskState?.stateType
               // State 4 keeps the mask and shows the retry layout, hiding progress and duration.
               if (stateType == 4) {
                    imgMask.visibility = View.VISIBLE
                    progress.visibility = View.INVISIBLE
                    videoDuration.visibility = View.GONE
                    llRetry.visibility = View.VISIBLE
               } else if (stateType == 3) {
                    imgMask.visibility = View.INVISIBLE
                    progress.visibility = View.INVISIBLE
                    llRetry.visibility = View.GONE
                    videoDuration.visibility = View.VISIBLE
                    val formatDuration = videoFilterTask.taskState?.progress?.let { TimeFormatter.formatDuration(it.total) }
                    videoDuration.text = formatDuration
               } else {
                    llRetry.visibility = View.GONE
                    videoDuration.visibility = View.GONE
                    imgMask.visibility = View.VISIBLE
                    progress.visibility = View.VISIBLE
                    // Any other state shows a percentage, e.g. percent 0.42 becomes 42 and the
                    // text "42%".
                    progress.text = (videoFilterTask.taskState?.progress?.percent?.times(100)?.toInt()
                        .toString() + "" + '%')
               }
               val imageLoader = ImageLoaderFactory.forView(image)
               // Using the current drawable as placeholder keeps the previous image visible while
               // the thumbnail loads.
               imageLoader.setUrl(videoFilterTask.thumbPath).placeholder(image.drawable).into(image)
               // The negative fades out as rendering proceeds, so 0.25 progress gives alpha 0.75.
               // A task with no progress yet shows the negative fully.
               imageNegative.alpha = 1 - (videoFilterTask.taskState?.progress?.percent?.toFloat() ?: 0f)
               // The negative is loaded only when its file exists on disk; otherwise imageNegative
               // keeps what it already showed.
               if (File(videoFilterTask.negativePath).exists()) {
                    val imageLoaderCamera = ImageLoaderFactory.forView(imageNegative)
                    imageLoaderCamera.setUrl(videoFilterTask.negativePath)
                        .placeholder(imageNegative.drawable)
                        .into(imageNegative)
               }
               if (isSelectMode()) {
                    iMage.visibility = View.VISIBLE
                    // markIndex stays -1 unless this task's id is found in getSelectedVideos(), and the
                    // last match wins.
                    var markIndex = -1
                    //筛选当前视频在selectedList中是第几个
                    for (select in getSelectedVideos()) {
                         // Binding matches selected tasks by taskId, so a different object with
                         // the same id still counts as selected.
                         if (select.taskId?.equals(videoFilterTask.taskId) == true) {
                              markIndex = getSelectedVideos().indexOf(select)
                         }
                    }
                    if (i < getVideoTasks().size + 2) {
                         if (markIndex >= 0) {
                              mark.visibility = View.VISIBLE
                              iMage.visibility = View.INVISIBLE
                         } else {
                              mark.visibility = View.INVISIBLE
                              iMage.visibility = View.VISIBLE
                         }
                    }
               } else {
                    mark.visibility = View.INVISIBLE
                    iMage.visibility = View.INVISIBLE
                    markWithIndexTxt.visibility = View.GONE
               }
          }
     }
     private fun handleItemClick(holder:ViewHolder) {
          // layoutPosition is read at click time, so the position reflects the current layout
          // rather than the one at bind time.
          val position =  holder.layoutPosition

          if (isSelectMode()) {
               // The cover, name and footer rows are never selectable, and they have no entry in
               // getVideoTasks().
               if ((position == 0) || (position == 1) || (position == getVideoTasks().size + 2)) return
               val iMage = getVideoTasks()[position - 2]
               // Toggling looks the task up by object equality through indexOf and remove.
               // onVideoToggled is called before the list changes, so the listener still sees the
               // old selection.
               if (getSelectedVideos().indexOf(iMage) >= 0) {
                    listener?.onVideoToggled(iMage)
                    getSelectedVideos().remove(iMage)
               } else {
                    listener?.onVideoToggled(iMage)
                    getSelectedVideos().add(iMage)
               }
               // Redraws just this row so its mark reflects the new selection.
               notifyItemChanged(position)
               // 全部选中时通知监听并刷新列表
               if (getSelectedVideos().size == itemCount - 3) {
                    listener?.onAllSelected()
                    notifyDataSetChanged()
               } else {
                    listener?.onSelectionChanged()
               }
          }
          else if (position != getVideoTasks().size + 2 && position != 0) {
               // Outside select mode the cover and footer rows do nothing; the name row, or any
               // row when the list is empty, goes to the else branch below.
               if (getVideoTasks().size > 0 && position != 1) {
                    val stateType = getVideoTasks()[position - 2].taskState?.stateType
                    if (stateType == 3) {
                         // The preview position is position - 1, which is one more than the index
                         // in getVideoTasks().
                         listener?.onPreviewRequested(holder.itemView, position - 1)
                    } else if (stateType == 4) {
                         // State 4, which shows the retry layout, hands the task itself to the
                         // listener instead of a position.
                         listener?.onVideoOpened(holder.itemView,getVideoTasks()[position-2])
                    } else {
                         // Tasks in any other state only get a toast with the
                         // album_video_render_notdown string.
                         context?.resources?.getString(R.string.album_video_render_notdown)?.let { ToastUtils.show(it) }
                    }
               } else {
                    // Reached for the name row at position 1, which passes preview position 0.
                    listener?.onPreviewRequested(holder.itemView, position-1)
               }
          }
     }

     fun setListener(listener:OnVideoActionListener) {
          this.listener = listener
     }
     /**
      * Clears and refills the base class's list in place, then redraws all rows, including the
      * fixed ones.
      */
     fun setVideos(videos: List<VideoFilterTask>) {
          getVideoTasks().clear()
          getVideoTasks().addAll(videos)
          notifyDataSetChanged()
     }
     /**
      * Items are matched by taskId. Only the element is replaced, so the list size never changes
      * while forEach runs. Its row sits two positions after its index in getVideoTasks().
      */
     fun updateVideo(videoFilterTask: VideoFilterTask){
          getVideoTasks().forEach {
               if (videoFilterTask.taskId.equals(it.taskId)){
                    val indexOf = getVideoTasks().indexOf(it)
                    getVideoTasks().set(indexOf,videoFilterTask)
                    notifyItemChanged(indexOf+2)
               }
          }

     }
     override fun getItemCount(): Int {
          // Three fixed rows are always present, so an empty task list still yields 3 items.
          return getVideoTasks().size + 3
     }

     override fun getItemViewType(position: Int): Int {
          // The footer position moves with the list size, so it is checked after the two fixed
          // leading positions.
          return if (position == 0) {
               emptyViewType
          } else if (position == 1) {
               headerViewType
          } else if (position == getVideoTasks().size + 2) {
               footerViewType
          } else getTypeVideo()
     }

     override fun onCreateViewHolder(parent: ViewGroup, i: Int): ViewHolder { // 创建一个viewholder
          val view: View
          val layoutParams: ViewGroup.MarginLayoutParams
          // All four row types get the same height, itemHeight. The cast works because inflating
          // with the parent gives the view layout params from that parent.
          if (i == emptyViewType) {
               view = LayoutInflater.from(parent.context).inflate(R.layout.album_video_enpty_layout, parent, false)
               layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
               layoutParams.height=(itemHeight)
               view.layoutParams=layoutParams
          } else if (i == headerViewType) {
               view = LayoutInflater.from(parent.context).inflate(R.layout.album_video_item_header, parent, false)
               layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
               layoutParams.height=(itemHeight)
               view.layoutParams=layoutParams
          } else if (i == footerViewType) {
               view = LayoutInflater.from(parent.context).inflate(R.layout.album_video_last_item, parent, false)
               layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
               layoutParams.height=(itemHeight)
               view.layoutParams=layoutParams
          } else {
               view = LayoutInflater.from(parent.context).inflate(R.layout.album_video_item, parent, false)
               layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
               layoutParams.height=(itemHeight)
               view.layoutParams=layoutParams
          }
          return ViewHolder(view)
     }

     override fun getHeaderCount(): Int {
          // Returns zero to the base class; the cover, name and footer rows are placed by this
          // class's own position checks.
          return 0
     }

     /**
      * Callbacks are issued from handleItemClick and the long-click handler; pos in
      * onPreviewRequested is the row position minus one.
      */
     interface OnVideoActionListener {
          fun onPreviewRequested(videoView: View, pos: Int)
          fun onVideoToggled(videoFilterTask: VideoFilterTask)
          fun onVideoOpened(itemView: View, videoFilterTask: VideoFilterTask)
          fun onSelectModeStarted()
          fun onSelectionChanged()
          fun onAllSelected()
     }
}
