/*
 * Maps raw screen touch coordinates onto a horizontally scrolling strip of fixed-width film items,
 * giving the index under a finger, an insertion slot while dragging, and the finger's offset
 * inside an item. The item count comes from the film list in the activity-scoped PersonViewModel's
 * portableInfoLiveData. A scroll listener keeps scrollOffset current so that screen x can be
 * turned into content x. The list's screen rectangle is captured by postUpdateBounds, which must
 * run before findIndexAt can hit anything. After release, all lookups behave as if the list were
 * empty.
 */
package com.pririvia.camera.person.view.personPage.portable

import android.graphics.RectF
import android.view.MotionEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.camera.util.ScreenUtils
import com.pririvia.camera.person.data.PersonViewModel
import com.pririvia.camera.person.widget.LongTouchRecycleView
import person.drag.PortableInfo

class PortableHelper(
    activity: AppCompatActivity?, portableRecycleView: LongTouchRecycleView?
) {
    private var activity: AppCompatActivity? = null
    private var dataLiveData: MutableLiveData<PortableInfo>? = null
    private var recyclerView: LongTouchRecycleView? = null
    /**
     * Reused buffer for getLocationOnScreen. bounds stays an empty rect until postUpdateBounds
     * runs, and RectF.contains is false for an empty rect, so findIndexAt returns INVALID_INDEX
     * until then.
     */
    private val location = IntArray(2)
    private val bounds = RectF()

    private var horizontalPadding: Int
    private var startOffset: Int // 胶卷区域的起始位置
    private var itemSpacing: Int // 胶卷项目水平间距
    private var itemSpacingEnd: Int
    var itemWidth: Int // 胶卷项目宽度
        private set
    var itemHeight: Int // 胶卷项目高度
        private set
    private var halfItemWidth: Int // 一半宽度

    /**
     * Content scroll in px, added to a screen x to get a content x. It is refreshed on every
     * scroll event and by updateScrollOffset.
     */
    private var scrollOffset = 0
    private var scrollDistance = 0f
    private var horizontalOffset = 0f

    /**
     * Works on fixed cells of itemWidth starting at startOffset. With startOffset 60, itemWidth
     * 234, x 300 and scrollOffset 0, (300-60)/234 gives index 1. A point exactly on the left edge,
     * or past the last cell, returns INVALID_INDEX.
     */
    private fun findItemIndex(x: Float): Int {
        val count = dataLiveData?.value?.filmList?.size ?: 0
        if (count == 0) return INVALID_INDEX
        val adjustedX = x + scrollOffset
        if (adjustedX <= startOffset) return INVALID_INDEX
        if (adjustedX >= startOffset + count * itemWidth) return INVALID_INDEX
        val index = ((adjustedX - startOffset) / itemWidth).toInt()
        return if (index in 0 until count) index else INVALID_INDEX
    }

    /**
     * Estimates the scroll as the expected content left of the first visible item minus its actual
     * left. For first item 2, startOffset 60 and itemWidth 234 the expected left is 528; a child
     * left of -30 gives 558. A layout manager that is not linear yields 0.
     */
    private fun computeScrollOffset(): Int {
        val layoutManager = recyclerView?.layoutManager ?: return 0
        if (layoutManager !is LinearLayoutManager) return 0
        val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
        val defaultFirstChildOffset = startOffset + itemWidth * firstVisibleItem
        val childView = layoutManager.findViewByPosition(firstVisibleItem)
        return defaultFirstChildOffset - (childView?.left ?: 0)
    }

    // 返回值是 dropIndex
    fun computeDropIndex(x: Float, dragIndex: Int): Int {
        val count = dataLiveData?.value?.filmList?.size ?: 0
        if (count == 0) return 0
        val adjustedX = x + scrollOffset
        // 超出左侧边界
        if (adjustedX <= startOffset) return 0
        // 超出右侧边界
        if (adjustedX >= horizontalPadding + count * itemWidth) return count
        // 在列表范围内
        val itemCenterOffset = adjustedX - startOffset
        // The result is a slot in 0..count. With itemWidth 234 (half 117), an offset of 340 gives
        // cell 1 with remainder 106, so the slot stays 1; a remainder of 120 would round up to 2.
        var itemIndex = (itemCenterOffset / itemWidth).toInt()
        // Checked before rounding up, so anywhere over the dragged item's own cell the slot stays
        // at dragIndex.
        if (dragIndex == itemIndex) return dragIndex
        if (itemCenterOffset % itemWidth >= halfItemWidth) itemIndex++
        return if (itemIndex < 0) 0 else if (itemIndex > count) count else itemIndex
    }

    fun getItemXOffset(index: Int, event: MotionEvent): Float {
        val count = dataLiveData?.value?.filmList?.size ?: return INVALID_VALUE
        if (index !in 0 until count) return INVALID_VALUE
        val scroll = scrollOffset - startOffset
        // Subtracts the item's screen left (startOffset + index*itemWidth - scrollOffset) from
        // rawX, giving the finger's x inside that item. It returns -1f when there is no data or
        // the index is out of range.
        return event.rawX - itemWidth * index + scroll
    }

    fun getItemYOffset(index: Int, event: MotionEvent): Float {
        val count = dataLiveData?.value?.filmList?.size ?: return INVALID_VALUE
        if (index !in 0 until count) {
            return INVALID_VALUE
        }
        val top = bounds.top
        // Distance from the list's top edge on screen, so it depends on bounds having been set.
        return event.rawY - top
    }

    fun updateScrollOffset() {
        scrollOffset = computeScrollOffset()
    }

    fun postUpdateBounds() {
        val recyclerView = recyclerView
        // Posted so the view has been laid out, which lets location, width and height reflect the
        // real on-screen size.
        recyclerView?.post {
            recyclerView.getLocationOnScreen(location)
            bounds.set(
                location[0].toFloat(),
                location[1].toFloat(),
                location[0].toFloat() + recyclerView.width,
                location[1].toFloat() + recyclerView.height
            )
        }
    }

    fun findIndexAt(event: MotionEvent): Int {
        // Uses raw screen coordinates, which match bounds built from getLocationOnScreen.
        if (!bounds.contains(event.rawX, event.rawY)) {
            return INVALID_INDEX
        }
        return findItemIndex(event.rawX)
    }

    fun release() {
        // Drops all references; later calls see a count of 0 and return invalid or zero results.
        activity = null
        dataLiveData = null
        recyclerView = null
    }

    companion object {
        const val DEFAULT_PADDING_H = 20f
        const val DEFAULT_PADDING_V = 20f
        const val DEFAULT_SPACING_H = 3.5f
        const val DEFAULT_SPACING_V = 3.5f
        const val DEFAULT_ITEM_WIDTH = 78f
        const val DEFAULT_ITEM_HEIGHT = 108f
        const val INVALID_INDEX = -1
        const val INVALID_VALUE = -1f
    }

    init {
        this.activity = activity
        recyclerView = portableRecycleView
        horizontalPadding = ScreenUtils.dpToPx(DEFAULT_PADDING_H)
        // All sizes are converted once here from dp to px, and halfItemWidth is rounded down by
        // integer division.
        startOffset = ScreenUtils.dpToPx(DEFAULT_PADDING_V)
        itemSpacing = ScreenUtils.dpToPx(DEFAULT_SPACING_H)
        itemSpacingEnd = ScreenUtils.dpToPx(DEFAULT_SPACING_V)
        itemWidth = ScreenUtils.dpToPx(DEFAULT_ITEM_WIDTH)
        itemHeight = ScreenUtils.dpToPx(DEFAULT_ITEM_HEIGHT)
        halfItemWidth = itemWidth / 2
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Keeps scrollOffset in step with scrolling, so drop and hit tests read the
                // current position without a layout pass.
                scrollOffset = computeScrollOffset()
                scrollDistance += dx
                horizontalOffset = recyclerView.computeHorizontalScrollOffset().toFloat()
            }
        })
        this.activity?.let {
            // The ViewModel is scoped to the activity, so this reads the same portableInfoLiveData
            // instance as other users of that activity's provider.
            val viewModel = ViewModelProvider(it)[PersonViewModel::class.java]
            dataLiveData = viewModel.portableInfoLiveData
        }
    }
}
