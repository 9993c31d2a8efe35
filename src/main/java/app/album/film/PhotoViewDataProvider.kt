package app.album.film

import android.graphics.Rect
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.drag.DragTarget
import com.pririvia.camera.album.adapter.AlbumItemBaseAdapter
import com.pririvia.camera.album.api.bean.Image
import com.pririvia.camera.data.api.bean.Photo
import com.dralavo.draglayout.ViewData
import java.lang.ref.WeakReference

/**
 * 图片拖拽动画数据提供者
 *
 * Photo view drag data provider
 *
 * 为图片预览页面的拖拽动画提供目标位置数据，
 * 用于在拖拽返回时显示过渡动画。
 *
 * Provides target position data for photo preview page
 * drag animations, displaying transition animations during drag return.
 */
class PhotoViewDataProvider(targetView: RecyclerView) : DragTarget<Image?> {

    /**
     * 目标视图弱引用
     *
     * Weak reference to target view
     */
    var mTargetRef: WeakReference<RecyclerView>? = WeakReference(targetView)

    /**
     * 是否可拖拽
     *
     * Whether draggable
     */
    var mSelected: Boolean = false

    /**
     * 设置是否可拖拽
     *
     * Set whether draggable
     *
     * @param selected 是否可拖拽 / Whether draggable
     */
    override fun setDraggable(selected: Boolean) {
        mSelected = selected
    }

    /**
     * 判断是否可拖拽
     *
     * Check whether draggable
     *
     * @return 是否可拖拽 / Whether draggable
     */
    override fun isDraggable(): Boolean = mSelected

    /**
     * 位置变化回调
     *
     * Position change callback
     *
     * @param position 位置 / Position
     */
    override fun onPositionChanged(position: Int) {
        // 位置变化时的回调，当前未使用
        // Position change callback, currently not used
    }

    /**
     * 创建视图数据
     *
     * 根据图片数据计算目标视图的位置信息，
     * 用于拖拽返回时的过渡动画。
     *
     * Creates view data based on image data,
     * calculating target view position information for transition animations
     * during drag return.
     *
     * @param data 图片数据 / Image data
     * @return 视图数据 / View data
     */
    override fun createViewData(data: Image?): ViewData? {
        // The view is held weakly, so it may already be gone; with no view or no adapter there is
        // no target to animate back to.
        val targetView = mTargetRef?.get()
        if (targetView == null || targetView.adapter == null) {
            return null
        }

        // Assumes the adapter is an AlbumItemBaseAdapter and the layout is a GridLayoutManager;
        // any other type throws ClassCastException.
        val adapter = targetView.adapter as AlbumItemBaseAdapter
        val list: List<Photo>? = adapter.getPhotos()
        if (list == null || list.isEmpty()) {
            return null
        }

        // 查找目标图片在列表中的位置
        // Find target image position in list
        var position = 0
        // If no photo matches the id, including when data is null, position ends up equal to
        // list.size and points past the last photo.
        for (item in list) {
            if (item.id == data?.id) {
                break
            }
            position++
        }

        val layoutManager = targetView.layoutManager as GridLayoutManager
        // Header rows come before the photos in the adapter, so the header count is added to turn
        // a list index into an adapter position.
        val itemView = layoutManager.findViewByPosition(position + adapter.getHeaderCount())

        // findViewByPosition returns null when the item is scrolled off screen; then no view data
        // is produced.
        if (itemView != null) {
            val mInfo = ViewData()
            val mRect = Rect()

            // 获取视图在屏幕上的位置
            // Get view position on screen
            itemView.getGlobalVisibleRect(mRect)
            // The setters take the visible on-screen bounds, then the full view width and height,
            // in that order.
            mInfo.left = mRect.left
            mInfo.top = mRect.top
            mInfo.right = mRect.right
            mInfo.bottom = mRect.bottom
            mInfo.width = itemView.width
            mInfo.height = itemView.height
            return mInfo
        }

        return null
    }
}
