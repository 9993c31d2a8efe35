/*
 * Maps screen touches onto a four-column film grid and converts them into positions inside the
 * touched item for drag previews. The constructor turns the dp constants into pixels and fetches
 * the film list LiveData from PersonViewModel. It also posts a measurement of the RecyclerView's
 * screen bounds. indexAtTouch first rejects touches outside those bounds, then finds the row and
 * column and checks the vertical band of the item type. calcItemX and calcItemY give offsets
 * within the chosen item. `mine` must be set to match the visible list, since it picks the top
 * offset that every vertical calculation uses.
 */
package film.grid

import android.graphics.RectF
import android.view.MotionEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import app.camera.util.ScreenUtils
import app.camera.util.StatusBarUtils
import com.pririvia.camera.person.data.PersonViewModel
import com.pririvia.camera.person.widget.LongTouchRecycleView
import person.drag.FilmWrapper

/**
 * 网格布局计算、触点命中和拖拽预览位置换算等信息
 */
class FilmGridLayout(
    activity: AppCompatActivity?,
    recyclerView: LongTouchRecycleView?
) {
    /**
     * True uses topOffsetMine (215dp plus status bar) and false uses topOffsetAll (337dp plus
     * status bar).
     */
    var mine = false

    private var activity: AppCompatActivity? = activity
    private var recyclerView: LongTouchRecycleView? = recyclerView

    /**
     * Read again on every call, so hit tests follow the current list; it is null without an
     * activity and after release, and then every lookup fails.
     */
    private var filmListData: MutableLiveData<ArrayList<FilmWrapper>>?
    private val location = IntArray(2)
    /**
     * Stays empty until the posted measurement runs, so indexAtTouch returns -1 for all touches
     * before then.
     */
    private val bounds = RectF()
    private val topOffsetMine: Int
    private val topOffsetAll: Int
    private val paddingStart: Int
    private val paddingEnd: Int
    private val rowHeight : Int
    private val columnWidth: Int
    private val offsetTop: Int
    private val offsetBottom: Int
    private val paddingBottom: Int
    private val gapBottom: Int
    private val itemInset: Int

    private val itemContentWidth : Int

    init {
        topOffsetMine = ScreenUtils.dpToPx(215f) + StatusBarUtils.getStatusBarHeight()
        topOffsetAll = ScreenUtils.dpToPx(337f) + StatusBarUtils.getStatusBarHeight()
        paddingStart = ScreenUtils.dpToPx(PADDING_START_DP)
        paddingEnd = ScreenUtils.dpToPx(PADDING_END_DP)
        rowHeight = ScreenUtils.dpToPx(ROW_HEIGHT_DP)
        // Integer division drops the remainder; at 360px width and 1px per dp this gives
        // (360-12-12)/4 = 84.
        columnWidth = (ScreenUtils.getScreenWidth() - paddingStart - paddingEnd) / COLUMN_COUNT
        offsetTop = ScreenUtils.dpToPx(OFFSET_TOP_DP)
        offsetBottom = ScreenUtils.dpToPx(OFFSET_BOTTOM_DP)
        paddingBottom = ScreenUtils.dpToPx(PADDING_BOTTOM_DP)
        gapBottom = ScreenUtils.dpToPx(GAP_BOTTOM_DP)
        itemInset = ScreenUtils.dpToPx(ITEM_INSET_DP)

        // Height of a row that can hold item content; the lower itemInset pixels of each row never
        // hit an item.
        itemContentWidth = rowHeight - itemInset

        if (null != activity) {
            val viewModel = ViewModelProvider(activity).get(PersonViewModel::class.java)
            filmListData = viewModel.filmListLiveData
        } else {
            filmListData = null
        }

        // Posted so the location and size are read after layout, when they are valid.
        recyclerView?.post(Runnable {
            recyclerView.getLocationOnScreen(location)
            bounds.set(
                location[0].toFloat(),
                location[1].toFloat(),
                (location[0] + recyclerView.width).toFloat(),
                (location[1] + recyclerView.height).toFloat()
            )
        })
    }

    /**
     * Example at 1px per dp with 84px columns: rawX 200 gives xx 188 and column 2; a row-local yy
     * of 50 on a normal film lies between 13 and 117, so the result is row*4+2.
     */
    private fun indexAt(rawX: Float, rawY: Float, scrollY: Int): Int {
        val filmDataList: MutableList<FilmWrapper>? = filmListData?.getValue()
        if (filmDataList == null) return -1
        if (filmDataList.size == 0) return -1

        var xx = rawX.toInt() - paddingStart
        var yy = rawY + scrollY - getTopOffset()

        val row = yy.toInt() / rowHeight
        val column = xx / columnWidth
        if (column >= COLUMN_COUNT) return -1

        val position = row * COLUMN_COUNT + column
        if (position >= filmDataList.size || position < 0) return -1

        // From here yy is relative to the top of its row.
        yy -= row * rowHeight
        if (yy >= itemContentWidth) return -1

        val film: FilmWrapper = filmDataList.get(position)
        // Wide films use the offsetTop/paddingBottom band; other films use the
        // offsetBottom/gapBottom band.
        if (film.isWidePicture()) {
            if (yy <= offsetTop) return -1
            if (yy >= (itemContentWidth - paddingBottom)) return -1
            return position
        }

        if (yy <= offsetBottom) return -1
        if (yy >= (itemContentWidth - gapBottom)) return -1
        return position
    }


    private fun getTopOffset(): Int {
        return if (this.mine) this.topOffsetMine else this.topOffsetAll
    }

    /**
     * Returns the touch x relative to the left edge of the item's column, or INVALID_OFFSET for a
     * missing list, a bad index or an x beyond itemWidth.
     */
    fun calcItemX(index: Int, event: MotionEvent): Float {
        val filmDataList: MutableList<FilmWrapper>? = filmListData?.getValue()
        if (filmDataList == null) return INVALID_OFFSET
        if (filmDataList.size <= 0) return INVALID_OFFSET
        if (index < 0 || index >= filmDataList.size) return INVALID_OFFSET

        var x = event.rawX - paddingStart
        x -= columnWidth * (index % COLUMN_COUNT)

        val film: FilmWrapper = filmDataList[index]
        if (x > itemWidth(film)) x = INVALID_OFFSET
        return x
    }

    /**
     * offset plays the same role as scrollY in indexAt; the result is measured from the top of the
     * item's content, after the type-specific top offset.
     */
    fun calcItemY(index: Int, event: MotionEvent, offset: Int): Float {
        val filmDataList: MutableList<FilmWrapper>? = filmListData?.getValue()
        if (filmDataList == null) return INVALID_OFFSET
        if (filmDataList.size <= 0) return INVALID_OFFSET
        if (index < 0 || index >= filmDataList.size) return INVALID_OFFSET

        var y = event.rawY + offset - getTopOffset()
        y -= rowHeight * (index / COLUMN_COUNT)
        val film = filmDataList[index]
        y -= if (film.isWidePicture()) offsetTop else offsetBottom
        if (y > calcItemMaxOffset(film)) y = INVALID_OFFSET
        return y
    }

    /**
     * Height of the band that counts as a hit; at 1px per dp a wide film gets 117-0-2 = 115 and
     * any other film gets 117-13-0 = 104.
     */
    fun calcItemMaxOffset(filmWrapper: FilmWrapper): Int {
        if (filmWrapper.isWidePicture()) {
            return itemContentWidth - offsetTop - paddingBottom
        } else {
            return itemContentWidth - offsetBottom - gapBottom
        }
    }


    fun itemWidth(film: FilmWrapper): Int {
        return this.columnWidth
    }

    /**
     * The bounds check uses raw screen coordinates, as recorded by the posted measurement.
     */
    fun indexAtTouch(event: MotionEvent, scrollY: Int): Int {
        if (!bounds.contains(event.rawX, event.rawY)) return -1
        return indexAt(event.rawX, event.rawY, scrollY)
    }

    /**
     * After this call filmListData is null, so every method returns -1 or INVALID_OFFSET.
     */
    fun release() {
        this.activity = null
        this.filmListData = null
        this.recyclerView = null
    }

    companion object {
        const val ROW_HEIGHT_DP = 149f
        const val ITEM_INSET_DP = 32f

        const val OFFSET_TOP_DP = 0f
        const val OFFSET_BOTTOM_DP = 13f
        const val PADDING_BOTTOM_DP = 2f
        const val GAP_BOTTOM_DP = 0f

        const val COLUMN_COUNT = 4
        const val INVALID_INDEX = -1
        /**
         * -1f, the float form of INVALID_INDEX.
         */
        const val INVALID_OFFSET = INVALID_INDEX.toFloat()

        const val CELL_HEIGHT_DP = 154f
        const val CELL_HEIGHT_SHORT_DP = 122f
        const val CELL_HEIGHT_TINY_DP = 61f

        const val TOP_OFFSET_MINE_DP = 215f
        const val TOP_OFFSET_ALL_DP = 337f
        const val PADDING_START_DP = 12f
        const val PADDING_END_DP = 12f
    }
}
