package drag.callback

import android.view.MotionEvent
import com.pririvia.camera.person.constants.DragFromType
import person.drag.DragItemInfo
import person.drag.FilmWrapper

/**
 * 拖拽回调接口
 * 用于处理拖拽过程中的各种事件
 */
interface DragCallback {

    /**
     * 处理拖拽触摸事件
     */
    fun onTouchDrag(event: MotionEvent, film: FilmWrapper, source: DragFromType, index: Int): Boolean

    /**
     * 是否正在拖拽
     * @return true表示正在拖拽
     */
    fun isDragging(): Boolean

    /**
     * 是否可以放置
     * @param dragItemInfo 拖拽项信息
     * @return true表示可以放置
     */
    fun canDrop(dragItemInfo: DragItemInfo): Boolean

    /**
     * 处理拖拽过程中的触摸移动事件
     * @param event 触摸事件
     */
    fun onTouchMove(event: MotionEvent)

    /**
     * 放置到目标位置
     * @param iPerson 拖拽的项目
     */
    fun onDrop(iPerson: FilmWrapper, fromType: DragFromType)

    /**
     * 拖拽取消时的回调
     */
    fun onDragCancel()
}
