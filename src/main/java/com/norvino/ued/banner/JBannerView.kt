/*
 * Shows a list of string items as a ViewPager banner with a row of indicator marks, and can
 * advance through them on a main-thread timer. When there is more than one item, the code treats
 * the pager as holding two extra edge pages, so pager index 0 and count+1 stand for the last and
 * first items. Index conversion, indicator selection and the click callback all go through
 * bannerIndexToDataIndex. setMBannerData stops any loop, rebuilds the indicators, then rebuilds
 * the adapter at page 1. startLoop and stopLoop share mHandler and isLoop with TouchListener,
 * while PageChangeListener keeps mCurrentPosition in step with the pager.
 */
package com.norvino.ued.banner

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.viewpager.widget.ViewPager
import app.util2.DimenUtils
import app.widget.banner.scroller.JBannerScroller

class JBannerView: RelativeLayout {

    //banner数据
    private val mBannerData: ArrayList<String> = arrayListOf()

    //指示示点线性布局
    private var mIndicatorLayout: LinearLayout? = null

    //指示示点列表
    private var mIndicatorItemList = ArrayList<View>()

    /**
     * Looked up from the inflated layout once and cached; release() sets it back to null.
     */
    internal var mViewPager: ViewPager? = null

    private var mListener: OnBannerItemClickListener? = null
    internal var isLoop: Boolean = false
    /**
     * Set by TouchListener when a touch interrupts a running loop, so that the loop is restarted
     * when the finger lifts.
     */
    internal var isNeedResumeLoop: Boolean = false

    /**
     * Main-looper handler that carries the auto-advance runnable; stopLoop removes everything
     * queued on it.
     */
    private var mHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * A pager index, not a data index; page 1 is the first real item when edge pages are in use.
     */
    internal var mCurrentPosition: Int = 1
    internal var mJBannerScroller: JBannerScroller? = null

    var duration: Long = 3000
        set(value) {
            field = value
        }

    /**
     * Applies the new animation time to the scroller before storing it, so the scroller and
     * realBannerDuration agree.
     */
    var scrollerDuration: Int = 500
        set(value) {
            initViewPagerScroller(value)
            field = value
        }

    constructor(context: Context?) : super(context) {
        init(context)
    }

    constructor(context: Context?, attrs: AttributeSet?): super(context, attrs) {
        init(context)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        init(context)
    }

    /**
     * Time between auto-advances is the pause plus the slide animation, e.g. 3000 + 500 = 3500 ms
     * with the defaults.
     */
    private val realBannerDuration: Long
        get() = duration + scrollerDuration

    /**
     * Inflates the banner layout into this view, then builds the indicators and the pager; with a
     * null context nothing is set up.
     */
    private fun init(context: Context?) {
        context?.apply {
            inflate(this, R.layout.j_banner, this@JBannerView)
            addIndicatorItem()
            createDataItem()
        }

    }

    /**
     * 初始化指示器
     */
    private fun addIndicatorItem() {
        if (mIndicatorLayout == null) {
            mIndicatorLayout = rootView.findViewById(R.id.indicator_layout)
        }
        clearIndicator()

        //只有一个图片或者本来就没有图片
        mIndicatorLayout?.visibility = if (mBannerData.size <= 1) {
            View.GONE
        } else {
            View.VISIBLE
        }

        // Each mark is 6dp wide and 2dp tall, with 1.5dp on each side.
        val itemWidth: Int = DimenUtils.dpToPx(context, 6f)
        val itemMargin: Int = DimenUtils.dpToPx(context, 1.5f)
        val itemHeight: Int = DimenUtils.dpToPx(context, 2f)
        mBannerData.forEachIndexed { index, _ ->
            val indicatorItemView = RelativeLayout.inflate(
                context,
                R.layout.j_banner_indicator_item,
                null
            )
            // The view is added before sizing: if it already carries params they are resized in
            // place, otherwise new LinearLayout params are made and assigned.
            mIndicatorLayout?.addView(indicatorItemView)
            val layoutParam: ViewGroup.LayoutParams
            if (indicatorItemView.layoutParams == null) {
                layoutParam = LinearLayout.LayoutParams(itemWidth, itemHeight)
            } else {
                layoutParam = indicatorItemView.layoutParams
                layoutParam.width = itemWidth
                layoutParam.height = itemHeight
            }
            if (layoutParam is LinearLayout.LayoutParams) {
                layoutParam.setMargins(itemMargin, 0, itemMargin, 0)
            }
            if (indicatorItemView.layoutParams == null) {
                indicatorItemView.layoutParams = layoutParam
            }
            mIndicatorItemList.add(indicatorItemView)

            //默认选中第一项
            if (index == 0) {
                indicatorItemView.alpha = 1f
            } else {
                //其他项半透明
                indicatorItemView.alpha = 0.3f
            }
        }
    }

    private fun clearIndicator() {
        mIndicatorItemList.clear()
        mIndicatorLayout?.removeAllViews()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun createDataItem() {
        if (mViewPager == null) {
            mViewPager = rootView.findViewById(R.id.viewPager)
        }

        // The adapter gets a copy, so later changes to mBannerData reach the pager only through
        // another createDataItem call.
        val imageAdapter = JBannerAdapter(context, ArrayList(mBannerData))
        mCurrentPosition = 1
        // The scroller is attached before the adapter and start page are set, and the position
        // resets to page 1.
        initViewPagerScroller(scrollerDuration)
        mViewPager?.adapter = imageAdapter
        mViewPager?.currentItem = mCurrentPosition
        mViewPager?.setOnTouchListener(mTouchListener)
        mViewPager?.addOnPageChangeListener(mPageChangeListener)

        imageAdapter.setOnItemClickListener(object: JBannerAdapter.OnItemClickListener{
            override fun onItemClick(position: Int) {
                // Clicks arrive as pager indices and are reported to the listener as data indices.
                val dataPosition = bannerIndexToDataIndex(position)
                mListener?.onItemClick(dataPosition)
            }
        })
    }

    //view pager 的index变换成真实数据index
    internal fun bannerIndexToDataIndex(bannerIndex: Int): Int {
        var dataPosition = bannerIndex
        // Example with 3 items (5 pages): page 0 gives 5-3=2, the last item; page 4 gives 0; page
        // 2 gives 1. With 0 or 1 items the index is returned unchanged.
        if (mBannerData.size > 1) {
            if (bannerIndex <= 0) {
                dataPosition = getBannerSize() - 3
            } else if (bannerIndex >= getBannerSize() - 1) {
                dataPosition = 0
            } else {
                dataPosition = bannerIndex - 1
            }
        }
        return dataPosition
    }

    private fun dataIndexToBannerIndex(dataIndex: Int): Int {
        var bannerPosition = dataIndex
        if (mBannerData.size > 1) {
            bannerPosition = dataIndex + 1
        }
        return bannerPosition
    }

    //真正的banner 数量
    internal fun getBannerSize(): Int {
        // The two edge pages are counted only when there are at least two items, e.g. 3 items give
        // 5.
        return if (mBannerData.size > 1) mBannerData.size + 2 else mBannerData.size
    }


    private val mTouchListener = TouchListener(this)
    private val mPageChangeListener = PageChangeListener(this)


    private fun initViewPagerScroller(scrollerDuration: Int) {
        if (mJBannerScroller == null) {
            mJBannerScroller = JBannerScroller(context)
        }
        mJBannerScroller?.setDuration(scrollerDuration)
        mJBannerScroller?.attachToViewPager(mViewPager)
    }

    fun getCurPosition(): Int {
        return bannerIndexToDataIndex(mCurrentPosition)
    }

    /**
     * Returns the live list, so changing it directly does not rebuild the indicators or pages.
     */
    fun getMBannerData(): ArrayList<String> {
        return mBannerData
    }

    /**
     * Stops the timer first, then drops the views, listener and scroller references.
     */
    fun release() {
        stopLoop()
        mBannerData.clear()
        mIndicatorLayout?.removeAllViews()
        mViewPager = null
        mIndicatorItemList.clear()
        mListener = null
        mJBannerScroller = null
    }

    /**
     * position is a data index; every other mark is dimmed to 0.3.
     */
    internal fun selectIndicator(position: Int) {
        mIndicatorItemList.forEachIndexed { index, view ->
            if (index == position) {
                view.alpha = 1f
            } else {
                view.alpha = 0.3f
            }
        }
    }

    /**
     * 选择项：
     * 如果是内部滑动，已经会调整index，这时 isNeedChangeIndex 传值为false，
     * 如果是外部调用，传入的index需要调整，这时 isNeedChangeIndex 传值为true
     */
    fun selectItem(position: Int, smoothScroll: Boolean = false, isNeedChangeIndex: Boolean = true) {
        var nowPosition = position
        // Maps a data index to a pager index with clamping: with 3 items, 0 or less gives 1, 1
        // gives 2, and 2 or more gives 3.
        if (isNeedChangeIndex) {
            if (position <= 0) {
                nowPosition = 1
            } else if (position >= mBannerData.size - 1) {
                nowPosition = mBannerData.size
            } else {
                nowPosition = position + 1
            }
        }
        mViewPager?.setCurrentItem(nowPosition, smoothScroll)
    }

    fun setListener(mListener: OnBannerItemClickListener?) {
        this.mListener = mListener
    }

    fun setMBannerData(value: ArrayList<String>) {
        stopLoop()
        mBannerData.clear()
        mBannerData.addAll(value)
        addIndicatorItem()
        createDataItem()
    }

    fun startLoop() {

        if(isLoop) {
            return
        }

        // Fewer than two items leaves nothing to rotate.
        if (mBannerData.size <= 1) {
            return
        }
        isLoop = true

        mHandler.postDelayed(object : Runnable {
            override fun run() {
                // Steps the pager index with wraparound; with 3 items, page 3 goes to 4, the
                // trailing edge page, from which PageChangeListener then jumps back to 1.
                mCurrentPosition = (mCurrentPosition + 1) % getBannerSize()
                selectItem(mCurrentPosition, true, isNeedChangeIndex = false)
                // Reposts itself so the cycle continues until stopLoop clears the handler.
                mHandler.postDelayed(this, realBannerDuration)
            }
        }, realBannerDuration)
    }
    fun stopLoop() {
        if (!isLoop) {
            return
        }
        // A null token removes every pending callback and message on this handler.
        mHandler.removeCallbacksAndMessages(null)
        isLoop = false
    }

    interface OnBannerItemClickListener {
        fun onItemClick(position: Int)
    }

}
