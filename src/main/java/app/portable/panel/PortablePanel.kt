/*
 * Drives a bottom panel that shows a horizontal film list and a count out of maxCount. It slides
 * the panel and a companion view along Y between expanded and collapsed offsets, and rotates the
 * close arrow. A long press lets the user drag an item within the list or hand it to a
 * DragCallback. State flows through LiveData from PersonViewModel: observed choose-status and list
 * changes become adapter notifications, while gestures and removals write back into the same
 * PortableInfo. The expanded flag, current translation and arrow angle are shared by the
 * animators, the gesture listener and the screen-space panelRect used for hit tests.
 * saveExpandedState persists the flag, and release drops the held references.
 */
package app.portable.panel

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.pririvia.camera.base.widget.FixLinearLayoutManager
import com.pririvia.camera.common.util.VibrateUtils
import com.pririvia.camera.person.R
import com.pririvia.camera.person.constants.DragFromType
import com.pririvia.camera.person.constants.FilmRecommendStatus
import com.pririvia.camera.person.constants.PortableControl
import com.pririvia.camera.person.data.PersonViewModel
import com.pririvia.camera.person.view.personPage.adapter.PortableAdapter
import com.pririvia.camera.person.view.personPage.portable.PortableHelper
import com.pririvia.camera.person.widget.LongTouchRecycleView
import app.camera.util.dpToPx
import app.person.film.FilmPreferences
import drag.callback.DragCallback
import drag.util.notifyChangedSafely
import drag.util.notifyInsertedSafely
import drag.util.notifyMovedSafely
import drag.util.notifyRemovedSafely
import person.drag.ChooseStatus
import person.drag.DragItemInfo
import person.drag.DragViewInfo
import person.drag.FilmWrapper
import person.drag.MotionEventInfo
import person.drag.PortableInfo

// 便携面板管理器，负责面板的展开/收起动画、位置计算、触摸检测和列表渲染
class PortablePanel(
    private var activity: AppCompatActivity?,
    // 面板根视图
    private var panelView: ConstraintLayout?,
    // 随面板一起平移的视图
    private var shadowView: View?
) : View.OnClickListener {

    /**
     * maxCount is used only in the count label; animDuration is set on the whole AnimatorSet,
     * which applies it to each child, so a toggle runs 150 ms of sliding and then 150 ms of arrow
     * rotation.
     */
    companion object {
        // 最大便携数量
        const val maxCount = 6
        // 展开/收起动画时长
        const val animDuration = 150L
    }

    /**
     * Created in initRecycler only when an activity was supplied; while it is null, every
     * adapter?. call in this class does nothing.
     */
    private var adapter: PortableAdapter? = null
    /**
     * Created with no values; expand or collapse fills in its start and end just before each
     * start.
     */
    private var translationAnimator: ValueAnimator? = null
    // 当前 Y 轴平移量
    private var panelTranslation = 0f
    private var rotationAnimator: ValueAnimator? = null
    /**
     * Tracks the arrow angle reached so far, -180 when expanded and 0 when collapsed, so a
     * reversed toggle animates from there instead of jumping.
     */
    private var arrowRotation = 0f
    // 展开/收起动画集合
    private var animatorSet: AnimatorSet? = null
    // 是否允许拖动，由外部传入
    private var dragEnabled = false

    /**
     * Its isDragging, canDrop, onTouchDrag and onTouchMove gate and receive drags; with no
     * listener, onLongPress returns false.
     */
    var dragListener: DragCallback? = null

    /**
     * Replaced in init by the persisted value through applyState; toggle flips it before
     * animating, so the translation end listener sees the target state.
     */
    private var isExpanded = true

    /**
     * Reused output buffer for getLocationOnScreen, so refreshing the bounds allocates nothing.
     */
    private val rawCoords = IntArray(2)
    // 面板在屏幕中的绝对边界，用于判断手指位置
    private val panelRect = RectF()

    private var titleView: View? = null
    private var closeIcon: ImageView? = null
    private var recycleView: LongTouchRecycleView? = null
    private var countTextView: TextView? = null

    // 展开状态的面板高度（像素）
    private var expandedHeight = 0f
    // 收起时的 Y 轴平移量（像素）
    private var collapsedHeight = 0f

    /**
     * Maps touch events to item indices, in-item offsets, item sizes and drop slots for the
     * gesture listener.
     */
    private var helper: PortableHelper? = null

    /**
     * All three come from the activity-scoped PersonViewModel and stay null without an activity,
     * so status writes and reorders are then skipped.
     */
    private var statusLiveData: MutableLiveData<ChooseStatus>? = null
    private var pageStateLiveData: MutableLiveData<PortableInfo>? = null
    private var filmListLiveData: MutableLiveData<ArrayList<FilmWrapper>>? = null

    init {
        // 绑定面板子视图
        titleView = panelView?.findViewById(R.id.portable_title)
        closeIcon = panelView?.findViewById(R.id.portable_close_status)
        recycleView = panelView?.findViewById(R.id.portable_recycle_view)
        countTextView = panelView?.findViewById(R.id.portable_count)
        // 为整个面板、标题栏、关闭按钮设置点击事件
        panelView?.setOnClickListener(this)
        titleView?.setOnClickListener(this)
        closeIcon?.setOnClickListener(this)
        // 展开时 182dp，收起时 124dp
        expandedHeight = 182f.dpToPx()
        collapsedHeight = 124f.dpToPx()
        // Must exist before applyState below, because showPanel inside applyState asks it to
        // refresh its bounds.
        helper = PortableHelper(activity, recycleView)
        // 从本地恢复上次的展开/收起状态
        val isPreviousState = FilmPreferences.isPortableStatus()
        applyState(isPreviousState)
        // The observers are tied to the activity lifecycle, so onStatusChanged and
        // onPortableChanged run on the main thread while the activity is active.
        activity?.let { act ->
            val viewModel = ViewModelProvider(act).get(PersonViewModel::class.java)
            statusLiveData = viewModel.recommendLiveData
            statusLiveData?.observe(act) { status -> onStatusChanged(status) }
            pageStateLiveData = viewModel.portableInfoLiveData
            pageStateLiveData?.observe(act) { state -> onPortableChanged(state) }
            filmListLiveData = viewModel.filmListLiveData
        }
        // Built here because expand and collapse only set values on these animators and start
        // them.
        initAnimators()
        initRecycler()
    }

    /**
     * Sets a state without animation. The fields change at once, while the view translation and
     * arrow rotation are posted so they apply when the views run their queue. For example,
     * collapsed gives translationY of 124 dp in pixels and an arrow angle of 0. Only the expanded
     * state refreshes panelRect here.
     */
    private fun applyState(expanded: Boolean) {
        isExpanded = expanded
        // 收起时 Y 轴平移 collapsedHeight，展开时 Y 轴归零
        panelTranslation = if (expanded) 0f else collapsedHeight
        // 在 post 中设置位移
        panelView?.post { panelView?.translationY = panelTranslation }
        shadowView?.post { shadowView?.translationY = panelTranslation }
        // 展开时箭头旋转 -180，收起时 0
        closeIcon?.post {
            arrowRotation = if (expanded) -180f else 0f
            closeIcon?.rotation = arrowRotation
        }
        if (expanded) showPanel()
        recycleView?.isVisible = isExpanded
    }

    /**
     * Expands through toggle when the panel is collapsed and does nothing otherwise;
     * onStatusChanged uses it so that choosing a film opens the panel.
     */
    private fun collapseIfNeeded() {
        if (!isExpanded) toggle()
    }

    /**
     * Cancels first so setFloatValues doesn't alter a running animation; starting from
     * panelTranslation and arrowRotation lets a reversal mid-animation continue from the current
     * offset.
     */
    private fun expand() {
        // 展开前先显示列表
        recycleView?.isVisible = true
        cancelAnimators()
        // 平移：当前位置 → 0（完全展开）
        translationAnimator?.setFloatValues(panelTranslation, 0f)
        // 旋转：当前角度 → -180
        rotationAnimator?.setFloatValues(arrowRotation, -180f)
        animatorSet?.start()
    }

    /**
     * Gives haptic feedback, then animates toward the flipped state; it is reached from the close
     * icon click and from collapseIfNeeded.
     */
    private fun toggle() {
        // 触发震感反馈
        VibrateUtils.getInstance().vibrate(VibrateUtils.VibrateType.VibratePersonPageFilmDrag)
        // 切换展开/收起状态
        isExpanded = !isExpanded
        if (isExpanded) {
            expand()
        } else {
            collapse()
        }
    }

    /**
     * Cancelling the set still reports an end to its listener, so showPanel refreshes the bounds
     * after an interrupted toggle too.
     */
    private fun cancelAnimators(){
        if ((animatorSet?.isRunning == true)||(animatorSet?.isStarted == true)){
            animatorSet?.cancel()
        }
    }

    /**
     * Publishes a status with the flag false, index -1 and source NONE before animating. Its
     * observer then turns off edit mode and rebinds all rows, and because the status is not
     * choosing, it doesn't reopen the panel.
     */
    private fun collapse() {
        // 通知外部取消选中状态
        statusLiveData?.value = ChooseStatus(false, -1, DragFromType.NONE)
        // 收起时需要先取消可能正在进行的动画
        cancelAnimators()
        // 平移：当前位置 → collapsedHeight
        translationAnimator?.setFloatValues(panelTranslation, collapsedHeight)
        // 旋转：当前角度 → 0
        rotationAnimator?.setFloatValues(arrowRotation, 0f)
        animatorSet?.start()
    }

    // 初始化 RecyclerView 及其适配器
    private fun initRecycler() {
        // Without an activity, no adapter, layout manager or gesture listener is attached.
        val act = activity ?: return
        adapter = PortableAdapter(act)
        adapter?.listener = object : PortableAdapter.OnRemoveListener {
            // Edits the current PortableInfo in place, then posts the same objects again so their
            // observers fire. postValue delivers later on the main thread, where updateList uses
            // DELETE and the index to animate only the removal.
            override fun onRemove(index: Int, film: FilmWrapper) {
                // 删除时重置胶卷状态
                film.recommendStatus = FilmRecommendStatus.NORMAL
                // 携带 DELETE 控制信号通知 ViewModel 更新列表
                pageStateLiveData?.value?.let {
                    // 从数据列表中移除该胶卷
                    it.filmList.remove(film)
                    // 标记为删除操作
                    it.control = PortableControl.DELETE
                    it.index = index
                }
                // 重新发送更新，触发 observe 回调
                pageStateLiveData?.postValue(pageStateLiveData?.value)
                filmListLiveData?.postValue(filmListLiveData?.value)
            }
        }
        // 使用 FixLinearLayoutManager（水平排列）
        val fixManager = FixLinearLayoutManager(act)
        fixManager.orientation = LinearLayoutManager.HORIZONTAL
        recycleView?.setLayoutManager(fixManager)
        recycleView?.adapter = adapter
        // 设置长按/拖拽/单击监听器
        recycleView?.setListener(object : LongTouchRecycleView.TouchGestureListener {
            // Index of the item being dragged, or -1 when no drag is active; onTouchEnd returns at
            // once and onTouchMove skips reordering while it is -1.
            var longClickPosition = -1

            // Starts a drag only when the listener exists and reports isDragging true, the touch
            // hits an item, the film passes isPortableAllowed, every helper measurement is
            // available and canDrop agrees. A missing helper, or any -1 it returns, aborts with
            // false.
            override fun onLongPress(event: MotionEvent): Boolean {
                var canDrag = false
                // 若外部不允许拖拽，则不响应长按
                val dragging = dragListener?.isDragging()
                if (dragging == null) {
                    return false
                }
                if (!dragging) {
                    return canDrag
                }
                // 通过触摸点坐标找到 RecyclerView 中对应的 item 索引
                val index = helper?.findIndexAt(event)
                if ((index == null) || (index == -1)) return false
                // 触发震感反馈
                VibrateUtils.getInstance().vibrate(VibrateUtils.VibrateType.VibratePersonPageFilmDrag)
                // 通知外部某个 item 正在编辑（选中状态）
                val status = ChooseStatus(true, index, DragFromType.POR)
                // Set before the checks below, so the item is chosen, and a collapsed panel
                // expands, even when the drag is then refused.
                statusLiveData?.setValue(status)
                val files = pageStateLiveData?.value?.filmList
                if (files == null) {
                    return canDrag
                }
                // Relies on findIndexAt returning a position that exists in filmList.
                val filmWrapper = files[index]
                if (filmWrapper.isPortableAllowed(true, isDragEnabled())) {
                    // 通过 RecyclerView 坐标计算手指在 item 内的偏移量
                    val relaX = helper?.getItemXOffset(index, event) ?: -1f
                    val relaY = helper?.getItemYOffset(index, event) ?: -1f
                    if (relaX == -1f) {
                        return false
                    }
                    if (relaY == -1f) {
                        return false
                    }
                    val width = helper?.itemWidth ?: -1
                    val height = helper?.itemHeight ?: -1
                    if (width == -1) {
                        return false
                    }
                    if (height == -1) {
                        return false
                    }
                    // 构造触摸信息：绝对坐标 + 相对偏移
                    val touch = MotionEventInfo(event.rawX, event.rawY, relaX, relaY)
                    // 构造 item 尺寸信息
                    val size = DragViewInfo(width, height)
                    // 组装完整的 DragItemInfo（含胶卷数据、视图尺寸、触摸信息）
                    val portableInfo = DragItemInfo(filmWrapper, size, touch)
                    // 调用外部进行 Drop 可行性检查
                    canDrag = dragListener?.canDrop(portableInfo) == true
                    if (canDrag) {
                        // 设置选中标记并刷新列表
                        filmWrapper.isSelected = true
                        // 记录拖拽中的位置
                        longClickPosition = index
                        adapter?.notifyDataSetChanged()
                    } else {
                        // 拖拽不可行时重置索引
                        longClickPosition = -1
                    }
                } else {
                    // 不允许使用时刷新列表
                    adapter?.notifyDataSetChanged()
                }
                return canDrag
            }

            // Ends a started drag: clears the selection, lets the listener handle the drop, then
            // resets the index. A handled drop rebinds only that row; otherwise a full refresh is
            // posted after 200 ms.
            override fun onTouchEnd(event: MotionEvent) {
                if (longClickPosition == -1) return
                val files = pageStateLiveData?.value?.filmList ?: return
                files[longClickPosition].isSelected = false
                val dragged = dragListener?.onTouchDrag(
                    event = event,
                    film = files[longClickPosition],
                    source = DragFromType.POR,
                    index = longClickPosition
                )
                if (dragged == true) {
                    adapter?.notifyChangedSafely(longClickPosition)
                } else {
                    recycleView?.postDelayed({ adapter?.notifyDataSetChanged() }, 200L)
                }
                helper?.updateScrollOffset()
                longClickPosition = -1
            }

            // Reorders the list live while the finger stays over the panel. When moving right, the
            // slot is decremented because removing the item first shifts later positions left. For
            // example, dragging index 1 to slot 3 on [A,B,C,D] gives 2, and removeAt then add
            // yields [A,C,B,D]. The INSERT state carries the old and new index so updateList can
            // animate a move. The listener receives every move event, even when nothing is
            // reordered.
            override fun onTouchMove(event: MotionEvent) {
                // 根据手指位置计算拖拽目标 item 的索引
                var moveIndex = helper?.computeDropIndex(event.rawX, longClickPosition) ?: -1
                // 判断手指是否在面板范围内，若不在则不执行重排序
                val underPanel = isInsidePanel(event.rawX, event.rawY)
                if (longClickPosition < moveIndex) {
                    moveIndex -= 1
                }
                // 索引有效、位置变化且手指在面板内时才重排
                if ((longClickPosition != -1) && (moveIndex != -1) && (moveIndex != longClickPosition) && underPanel) {
                    // 获取当前胶卷列表
                    val files = pageStateLiveData?.value?.filmList
                    if (files != null) {
                        helper?.updateScrollOffset()
                        // 取出拖拽中的 item
                        val moveItem = files.removeAt(longClickPosition)
                        // 插入到目标索引位置
                        files.add(moveIndex, moveItem)
                        // 构造 INSERT 控制信号通知 ViewModel
                        val pageState = PortableInfo(PortableControl.INSERT, moveIndex, files, longClickPosition)
                        // 更新拖拽中的 item 指向新索引
                        longClickPosition = moveIndex
                        // 发送重排信息
                        pageStateLiveData?.postValue(pageState)
                    }
                }
                // 通知外部拖拽移动
                dragListener?.onTouchMove(event)
            }

            // Taps on items do nothing.
            override fun onSingleTap(event: MotionEvent) {}
        })
    }

    // 初始化平移、旋转两个属性动画并组成动画集合
    @SuppressLint("ObjectAnimatorBinding")
    private fun initAnimators() {
        // 构建 Y 轴平移动画
        translationAnimator = ValueAnimator.ofFloat().apply {
            // 帧动画更新面板 Y 位移
            addUpdateListener { animation -> updateTranslation(animation) }
            // Hides the list only once a collapse finishes; expand shows it before starting, so it
            // stays visible while the panel slides back.
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    if (!isExpanded) {
                        recycleView?.isVisible = false
                    }
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationRepeat(animation: Animator?) {
                }
            })
        }
        // 构建旋转动画（关闭图标）
        rotationAnimator = ValueAnimator.ofFloat().also { rotAnim ->
            rotAnim.addUpdateListener { animation -> updateRotation(animation) }
        }
        // play().before() runs the slide and then the arrow turn; the set's duration and linear
        // interpolator are applied to both children, and its end listener recomputes the bounds
        // used for hit testing.
        animatorSet = AnimatorSet().apply {
            // 先平移，再旋转
            play(translationAnimator).before(rotationAnimator)
            duration = animDuration
            interpolator = LinearInterpolator()
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    // 动画结束后更新面板边界
                    showPanel()
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationRepeat(animation: Animator?) {
                }
            })
        }
    }

    // 平移动画帧更新：更新变量后同步到 View 的 translationY
    private fun updateTranslation(animator: ValueAnimator) {
        // The shadow view gets the same offset on every frame, so the two views move together.
        panelTranslation = animator.animatedValue as Float
        panelView?.translationY = panelTranslation
        shadowView?.translationY = panelTranslation
    }

    // 旋转动画帧更新：更新变量后同步到关闭图标的 rotation
    private fun updateRotation(animator: ValueAnimator) {
        arrowRotation = animator.animatedValue as Float
        closeIcon?.rotation = arrowRotation
    }

    // 更新面板边界及列表辅助信息
    private fun showPanel() {
        // The bounds are read in a posted task so they reflect layout and the translation already
        // applied; the helper is also asked to refresh its own bounds.
        panelView?.apply { post { updatePanelBounds(this) } }
        if (helper != null) {
            helper?.postUpdateBounds()
        }
    }

    // 更新 panelRect 为面板在屏幕上的绝对位置
    private fun updatePanelBounds(panel: ConstraintLayout) {
        // 获取面板在屏幕上的坐标
        panel.getLocationOnScreen(rawCoords)
        // 更新面板绝对坐标矩形（左上角坐标 + 高宽）
        panelRect.set(
            rawCoords[0].toFloat(),
            rawCoords[1].toFloat(),
            (rawCoords[0] + panel.width).toFloat(),
            (rawCoords[1] + panel.height).toFloat()
        )
    }

    // 胶卷选中状态变化时，根据是否进入编辑模式自动展开面板
    private fun onStatusChanged(status: ChooseStatus) {
        // 检查面板是否处于收起状态，若是则展开
        if(status.isChoosingFlag){
            // Choosing a film expands a collapsed panel; a status that is not choosing never
            // changes the expanded state.
            collapseIfNeeded()
        }
        // 更新 adapter 的编辑模式标记
        updateAdapterForStatus(status)
    }

    // 便携列表数据变化时的回调（由 observe 注册的监听器调用）
    private fun onPortableChanged(fileInfo: PortableInfo) {
        updateList(fileInfo)
    }

    // 根据 PortableInfo 中的控制信号更新列表
    private fun updateList(fileInfo: PortableInfo) {
        // Updated for every control type, for example 3/6 for three films.
        countTextView?.text = "${fileInfo.filmList.size}/$maxCount"
        when (fileInfo.control) {
            PortableControl.NONE, PortableControl.INIT -> {
                adapter?.items = fileInfo.filmList
            }
            PortableControl.DELETE -> {
                // A negative index can't be mapped to a row, so every row is redrawn instead.
                if (fileInfo.index < 0) {
                    adapter?.notifyDataSetChanged()
                    return
                } // 局部通知，不刷全部
                adapter?.notifyRemovedSafely(fileInfo.index)
                // Rows after the removed one move up one position and are rebound: with 4 films
                // left and index 1, rows 1 to 3 change. Removing the last row, where index equals
                // the new size, needs no range update.
                if (fileInfo.filmList.size - fileInfo.index > 0){
                    adapter?.notifyItemRangeChanged(fileInfo.index, fileInfo.filmList.size - fileInfo.index)
                }
            }
            PortableControl.ADD -> {
                val currentAdapter = adapter ?: return
                currentAdapter.notifyInsertedSafely(fileInfo.index)
                // Scrolls only when the inserted index lies inside the adapter, so a negative or
                // stale index leaves the scroll position alone.
                if (fileInfo.index < 0 || fileInfo.index >= currentAdapter.itemCount) return
                recycleView?.scrollToPosition(fileInfo.index)
            }
            PortableControl.INSERT -> {
                // Mirrors the removeAt and add in onTouchMove by moving one row from oldIndex to
                // index.
                adapter?.notifyMovedSafely(fileInfo.oldIndex, fileInfo.index)
            }
            else -> {}
        }
    }

    // 根据 ChooseStatus 更新 adapter 的编辑标志，只刷新受影响的 item
    private fun updateAdapterForStatus(status: ChooseStatus) {
        // For a choice made in this panel, rebinds the rows before and after the chosen one, but
        // not the chosen row itself. For example, with 5 films and index 2, rows 0–1 and 3–4 are
        // refreshed; at index 0 the first range is skipped. Any other status rebinds every row.
        adapter?.editMode = status.isChoosingFlag
        if (status.isChoosingFlag && status.from == DragFromType.POR) {
            val prePos = status.indexValue - 1
            val curPos = status.indexValue
            val size = pageStateLiveData?.value?.filmList?.size ?: 0
            if (prePos >= 0) adapter?.notifyItemRangeChanged(0, curPos)

            val rangStart = curPos + 1
            if (curPos < size) adapter?.notifyItemRangeChanged(rangStart, size - rangStart)
        } else {
            adapter?.notifyDataSetChanged()
        }
    }

    // 设置拖拽是否开启
    fun setDragEnabled(enabled: Boolean) {
        // Also switches the adapter's selectAll; onLongPress reads the flag through isDragEnabled
        // when calling isPortableAllowed.
        adapter?.selectAll = enabled
        dragEnabled = enabled
    }

    // 拖拽是否开启
    fun isDragEnabled(): Boolean {
        return dragEnabled
    }

    // 判断坐标是否在面板绝对区域内
    fun isInsidePanel(rx: Float, ry: Float): Boolean {
        // panelRect changes only through showPanel, so hits use the position from the last
        // finished toggle or from applyState. Before any refresh it is empty and contains no
        // point.
        return panelRect.contains(rx, ry)
    }

    // 持久化保存当前展开状态
    fun saveExpandedState() {
        // Read back by the constructor through FilmPreferences.isPortableStatus the next time a
        // panel is created.
        FilmPreferences.setPortableStatus(isExpanded)
    }

    // 处理面板内元素的点击（目前用于关闭图标）
    override fun onClick(view: View?) {
        // The panel and title also send clicks here, but only the close icon's id triggers a
        // toggle; other clicks are taken without any action.
        if (view == null) return
        when (view.id) {
            R.id.portable_close_status -> toggle()
        }
    }

    // 释放资源，清除所有监听器避免内存泄漏
    fun release() {
        // 清除 Activity、面板和附属视图引用
        activity = null
        // Once these fields are cleared, the ?. calls on them in later callbacks do nothing.
        panelView = null
        shadowView = null
        translationAnimator?.removeAllUpdateListeners()
        translationAnimator?.removeAllListeners()
        animatorSet?.removeAllListeners()
        rotationAnimator?.removeAllUpdateListeners()
        rotationAnimator?.removeAllListeners()
        // 清除 LiveData 引用
        statusLiveData = null
        pageStateLiveData = null
        helper?.release()
        helper = null
    }
}
