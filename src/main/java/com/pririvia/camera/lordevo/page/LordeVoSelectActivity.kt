/*
 * Lets the user pick a style for a long picture built from the photos and film passed in the
 * launching intent. The film is looked up by its tip through a shared view model, and each time it
 * arrives initData rebuilds the style list, the pager pages, one indicator dot per style and a
 * horizontal type list. The pager, the dots and the type list share one index space, kept in step
 * through currentPosition and the type adapter's selectedIndex. On confirm, free styles go
 * straight to generation, while pro styles first need VIP status or else start a subscription. A
 * successful generation result is passed back to the caller.
 */
package com.pririvia.camera.lordevo.page

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.viewpager.widget.ViewPager
import app.camera.util.ScreenUtils
import app.camera.util.StatusBarUtils
import app.device.animateAlpha
import app.device.fadeInAndShow
import app.device.fadeOutAndHide
import app.stats.StatisticsDispatcher
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.common.app.FimoBaseActivity
import com.pririvia.camera.data.api.DataService
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.FilmPicture
import com.pririvia.camera.data.api.bean.Photo
import com.pririvia.camera.lordevo.R
import com.pririvia.camera.lordevo.adapter.LordeVoFragmentAdapter
import com.pririvia.camera.lordevo.adapter.LordeVoTypeAdapter
import com.pririvia.camera.lordevo.style.VIP01Style
import com.pririvia.camera.lordevo.style.VIP02Style
import com.pririvia.camera.lordevo.style.VIP03Style
import com.pririvia.camera.usecenter.api.UserCenterService
import kotlinx.coroutines.launch
import tv.athena.core.axis.Axis

/**
 * Expects to be opened through Launcher.start, which supplies the film tip, photo list and style
 * list extras and request code 10.
 */
class LordeVoSelectActivity : FimoBaseActivity() {

    val photos = ArrayList<Photo>()
    /**
     * Index i here matches pager page i, indicator dot i and type list item i.
     */
    val styles = ArrayList<String>()
    var film: Film? = null
    var viewPager: ViewPager? = null
    var recyclerView: RecyclerView? = null
    var tabLayout: LinearLayout? = null
    var typeAdapter: LordeVoTypeAdapter? = null
    var bitmapCache: SparseArray<Bitmap>? = null
    /**
     * Both widths are set in initData and used only to decide whether the type list must scroll
     * when the page changes.
     */
    var screenWidth = 0
    var itemWidth = 0
    lateinit var filmTip: String
    /**
     * Index of the last selected page, used to reset the old dot and to tell the scroll direction
     * of the next page change.
     */
    var currentPosition = 0

    override fun getLayoutId(): Int {
        return R.layout.longpic_activity_long_picture_select
    }

    /**
     * The film observer may fire more than once, and each delivery reruns initData.
     */
    public override fun onInitData(bundle: Bundle?) {
        super.onInitData(bundle)
        LogUtils.i("进入长图选择页")
        filmTip = intent.getStringExtra("ext_film_tip") ?: ""
        StatisticsDispatcher.getInstance().reportEvent("20005", "1001",
            hashMapOf("key1" to filmTip))


        val ds = Axis.getService(DataService::class.java)
        val viewModel = ds?.getCommonViewModel(this)
        viewModel?.queryFilmByTip(filmTip)?.observe(this) { film: Film? ->
            this.film = film
            initData()
        }

        val toolbar: View = findViewById(R.id.safe_top)
        val backView = findViewById<FrameLayout>(R.id.back)
        viewPager = findViewById(R.id.viewpager)
        recyclerView = findViewById(R.id.type_select_list)
        tabLayout = findViewById(R.id.tabs)
        // The toolbar's params object is changed in place to the status bar height only when the
        // back view reports a top safe inset.
        if (StatusBarUtils.getSafeInsetTop(backView) > 0) {
            val params = toolbar.layoutParams
            params.height = StatusBarUtils.getStatusBarHeight()
        }
        viewPager!!.scaleX = 0.88f
        viewPager!!.scaleY = 0.88f
        val leftMask = findViewById<View>(R.id.mask_left)
        val rightMask = findViewById<View>(R.id.mask_right)
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        val itemAnimator = recyclerView!!.itemAnimator
        (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recyclerView!!.layoutManager = layoutManager
        recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The left edge check comes first, so at the start only the left mask fades out;
                // both masks are restored only when the list can scroll both ways.
                if (!recyclerView.canScrollHorizontally(-1)) {
                    leftMask.fadeOutAndHide(100)
                } else if (!recyclerView.canScrollHorizontally(1)) {
                    rightMask.fadeOutAndHide(100)
                } else {
                    if (leftMask.visibility == View.GONE) leftMask.fadeInAndShow(1f, 100)
                    if (rightMask.visibility == View.GONE) rightMask.fadeInAndShow(1f, 100)
                }
            }
        })

        val bottomLayout = findViewById<View>(R.id.bottom_bg) // 底部布局
        val mlp = bottomLayout.layoutParams as ViewGroup.MarginLayoutParams
        // The navigation bar height is added to the margin already in the layout, so this must run
        // once per view.
        mlp.bottomMargin = StatusBarUtils.getNavigationBarHeight(this) + mlp.bottomMargin
        bottomLayout.layoutParams = mlp
    }

    /**
     * Clears both lists first so that a repeated film delivery does not duplicate photos or
     * styles.
     */
    fun initData() {
        photos.clear()
        styles.clear()
        // Throws if the extra is absent, so the activity must be started through Launcher.start.
        photos.addAll(intent.getParcelableArrayListExtra<Photo>("ext_imgs")!!)

        styles.addAll(intent.getStringArrayListExtra("ext_styles")!!)
        // Each insert goes to index 0, so the order ends up reversed: [A, B] becomes [VIP03,
        // VIP01, VIP02, A, B]. A null film or an XPAN format adds nothing.
        if (film != null && film!!.pictureFormat != null && film!!.pictureFormat != FilmPicture.PIC_XPAN) {
            // 如果当前有胶卷，且胶卷格式不是 Xpan
            // 将 VIP 的格式注入 type select list 的第一个
            styles.add(0, VIP02Style::class.java.name)
            styles.add(0, VIP01Style::class.java.name)
            styles.add(0, VIP03Style::class.java.name)
        }
        bitmapCache = SparseArray(styles.size)
        screenWidth = ScreenUtils.getScreenWidth()
        // For example, a 1080 px wide screen gives 270 px, used as the width of one type list
        // step.
        itemWidth = screenWidth / 4
        tabLayout?.removeAllViews()
        val adapter = LordeVoFragmentAdapter(supportFragmentManager, styles)
        viewPager?.setAdapter(adapter)
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Moves the gold dot from currentPosition to position, then scrolls the type list and
            // syncs its selection.
            override fun onPageSelected(position: Int) {
                val oldTag = tabLayout!!.getChildAt(currentPosition) as ImageView
                oldTag.setImageResource(R.drawable.longpic_preview_dot)
                oldTag.clearAnimation()
                oldTag.animateAlpha(1F, 0.5F)

                val newTag = tabLayout!!.getChildAt(position) as ImageView
                newTag.setImageResource(R.drawable.longpic_preview_current_gold_dot)
                newTag.clearAnimation()
                newTag.animateAlpha(0.5F, 1F)

                if (typeAdapter != null) {
                    var next = 0

                    // The neighbour in the travel direction is checked, clamped to the first or
                    // last style.
                    val isToRight = currentPosition < position
                    if (isToRight) {
                        next = position + 1
                        if (next >= styles.size) next = styles.size - 1
                    } else {
                        next = position - 1
                        if (next < 0) next = 0
                    }

                    // Looks up the child view at index next, which is null if no such child is
                    // attached.
                    val nextView = recyclerView?.getChildAt(next)

                    // true 说明 nextView 超出屏幕
                    val needScroll = !(nextView != null &&
                            (!(nextView.x - itemWidth * 2 < 0) || isToRight) &&
                            (!isToRight || nextView.x + itemWidth <= screenWidth))
                    if (needScroll) {
                        if (isToRight) recyclerView!!.smoothScrollBy(
                            itemWidth,
                            0
                        ) else recyclerView!!.smoothScrollBy(-itemWidth, 0)
                    }

                    val currentSelectedIndex: Int = typeAdapter!!.selectedIndex
                    // Skips the update when the adapter already holds this index.
                    if (currentSelectedIndex != position) typeAdapter!!.updateSelection(position)
                }
                // Saved only after the old dot and the direction have been used.
                currentPosition = position
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        val tabLp = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        tabLp.marginEnd = ScreenUtils.dpToPx(5F)
        // The first dot starts gold and the rest at half alpha, which matches currentPosition
        // starting at 0.
        for (i in styles.indices) {
            val tagView = ImageView(this)
            if (i == 0) tagView.setImageResource(R.drawable.longpic_preview_current_gold_dot)
            else {
                tagView.setImageResource(R.drawable.longpic_preview_dot)
                tagView.animateAlpha(1F, 0.5F)
            }
            tabLayout!!.addView(tagView, tabLp)
        }
        // A tap in the type list only moves the pager, and the pager's onPageSelected then updates
        // the dots, the scroll and the selection.
        typeAdapter = LordeVoTypeAdapter(styles, object : LordeVoTypeAdapter.OnTypeSelectedListener {
            override fun onTypeSelected(position: Int) {
                viewPager?.currentItem = position
            }
        })
        val dividerItemDecoration = DividerItemDecoration(this, RecyclerView.HORIZONTAL)
        val divider = ResourcesCompat.getDrawable(resources, R.drawable.longpic_divider_10, null)
        // Throws if the divider drawable cannot be loaded.
        dividerItemDecoration.setDrawable(divider!!)
        recyclerView?.addItemDecoration(dividerItemDecoration)
        recyclerView?.adapter = typeAdapter
    }

    /**
     * Opens generation with the style chosen in the type list, not the current pager page. This
     * does nothing until film and the type list have loaded.
     */
    private fun openGenerate() {
        val currentFilm = film ?: return
        val adapter = typeAdapter ?: return
        LordeVoGenerateActivity.start(
            this,
            currentFilm,
            photos,
            styles[adapter.selectedIndex]
        )
    }

    public override fun onLayoutReady() {
    }

    /**
     * Code 10 is the one used by Launcher.start. A RESULT_OK from generation is forwarded and this
     * screen closes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10 && resultCode == RESULT_OK) {
            setResult(RESULT_OK)
            onBackPressed()
        }
    }

    /**
     * The statistics event uses the pager's current page, but generation uses the type list
     * selection.
     */
    fun onClick(v: View) {
        if (v.id == R.id.confirm) {
            // The bounds check guards the styles lookup, which is only needed for the event.
            if (viewPager != null && viewPager!!.getCurrentItem() < styles.size) StatisticsDispatcher.getInstance().reportEvent(
                "20005",
                "1002",
                hashMapOf("key1" to (film?.tip ?: ""),
                    "key2" to styles[viewPager!!.getCurrentItem()])
            )
            lifecycleScope.launch {
                // A missing adapter or selection counts as not pro, and openGenerate then returns
                // until the data has loaded.
                if (typeAdapter?.selectedType?.isPro != true) openGenerate()
                else {
                    val us = Axis.getService(UserCenterService::class.java)
                    // A missing user center service is treated as not VIP.
                    val isVIP = us != null && us.isVIP
                    if (isVIP) openGenerate()
                    else {
                        // Any exception from the payment call is logged and dropped. A missing
                        // service or subscription manager ends the coroutine silently.
                        lifecycleScope.launch {
                            try {
                                LogUtils.i("在试用到期页点击订阅 VIP 按钮")
                                val us = Axis.getService(UserCenterService::class.java) ?: return@launch
                                val subscriptionManager = us.subscriptionManager ?: return@launch
                                subscriptionManager
                                    .subscribePay(this@LordeVoSelectActivity, 7)
                            } catch (e: Exception) {
                                LogUtils.d("订阅失败", e)
                            }
                        }
                    }
                }
            }
        }
    }

    companion object Launcher {

        /**
         * Only the film's tip is sent, and the film itself is queried again by that tip in
         * onInitData.
         */
        fun start(
            activity: Activity,
            film: Film,
            photos: ArrayList<Photo>,
            styles: ArrayList<String>
        ) {
            val i = Intent(activity, LordeVoSelectActivity::class.java)
            i.putExtra("ext_film_tip", film.tip)
            i.putExtra("ext_imgs", photos)
            i.putExtra("ext_styles", styles)
            activity.startActivityForResult(i, 10)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.i("退出长图选择页")
        // Removes the scroll listener that fades the edge masks, added in onInitData.
        recyclerView?.clearOnScrollListeners()
    }
}
