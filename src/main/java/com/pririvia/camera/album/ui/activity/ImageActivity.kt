/*
 * Shows a full-screen pager over a list of images handed over through the shared companion field,
 * and animates between the pager and a thumbnail or touch point. start() stores the list in
 * imageList and puts the position, preview type, rotation flag and thumbnail bounds in the intent.
 * onAfterInit reads them, fills ImagePagerAdapter, builds page dots for the film types and plays
 * the enter animation. The hosted ImageFragment reports taps, vertical drags, scale progress, drag
 * release and dismissal through PreviewListener, and these drive the shrink-and-fade exit. Toolbar
 * handlers save, share or delete the current image, and a deletion updates both the adapter and
 * the pager selection.
 */
package com.pririvia.camera.album.ui.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import app.camera.util.RxBus
import app.camera.util.ScreenUtils
import app.camera.util.StatusBarUtils
import app.device.PhotoSaver
import app.device.animateAlpha
import common.result.ExceptionMapper
import app.drag.DragManager
import app.drag.DragTarget
import app.stats.StatisticsDispatcher
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.pririvia.camera.album.R
import com.pririvia.camera.album.adapter.ImagePagerAdapter
import com.pririvia.camera.album.api.bean.Image
import com.pririvia.camera.album.api.bean.ImagePreviewType
import com.pririvia.camera.album.ui.fragment.ImageFragment
import com.pririvia.camera.common.api.CommonService
import com.pririvia.camera.common.app.FimoBaseActivity
import com.pririvia.camera.common.util.exception.FimoResultType
import com.pririvia.camera.common.widget.FimoDialog
import com.pririvia.camera.data.api.DataService
import com.pririvia.camera.data.api.bean.ICommonViewModel
import com.pririvia.camera.data.api.bean.IFilmPhotoRepository
import com.pririvia.camera.sharelibrary.dialog.ShareDialog
import com.dralavo.draglayout.ViewData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import share.util.ShareUtils
import tv.athena.core.axis.Axis
import tv.athena.util.toast.ToastUtil
import ui.toast.FimoToast
import java.io.File

class ImageActivity: FimoBaseActivity(), ImageFragment.PreviewListener{
    // 图片列表
    private var images: MutableList<Image>? = null
    /**
     * Both lists point to the same object as imageList at init; sourceImages is never reassigned,
     * so onDestroy can still compare it by identity after images is nulled.
     */
    private var sourceImages: MutableList<Image>? = null

    // 图片预览类型
    private var previewType: ImagePreviewType = ImagePreviewType.ALBUM

    // 动画起始偏移值
    private var startX = 0f
    /**
     * Offset from the pager's resting position to the thumbnail's centre, computed in
     * playEnterAnimation and read on every frame of updateEnterAnimation.
     */
    private var startY = 0f
    private var isAnimating = false

    // 图片宽、高
    private var imgWidth = 0
    private var imgHeight = 0

    // 图片上、左边偏移值
    private var imgTop = 0
    private var imgLeft = 0

    // 屏幕宽、高
    private var screenWidth = 0f
    private var screenHeight = 0f

    // 图片预览适配器
    private var pagerAdapter: ImagePagerAdapter? = null
    /**
     * Index of the selected page; onPageSelected reads the old value to reset its dot before
     * overwriting it.
     */
    private var currentPosition = 0
    /**
     * Taken from the intent; only when true can a portrait image start rotated by
     * VERTICAL_ROTATION.
     */
    private var animEnabled = false
    private var shareDialog: ShareDialog? = null
    private var deleteDialog: FimoDialog? = null
    /**
     * Looked up from DragManager by dataKey; when present it supplies the exit animation's target
     * rectangle.
     */
    private var photoCache: DragTarget<Image>? = null
    /**
     * Zero means no drag registration, so there is no lookup in onAfterInit and no unregister in
     * onDestroy.
     */
    private var dataKey = 0
    private var commonViewModel: ICommonViewModel? = null
    /**
     * Last finger y from onDrag; a drag-triggered exit ends near this height when no thumbnail
     * rectangle exists.
     */
    private var touchY = 0f
    /**
     * Running totals of drag deltas since the last reset in stop(); they decide direction and how
     * far the image has been pulled.
     */
    private var dragDistanceX: Float = 0f
    private var dragDistanceY: Float = 0f
    /**
     * Computed in onDrag from the vertical drag; the exit animation fades the background from this
     * value down to 0.
     */
    private var bgAlpha = 1.0f //背景阴影的透明度

    override fun onAfterInit(savedInstanceState: Bundle?) {
        super.onAfterInit(savedInstanceState)

        // Stays null if the data service is missing, and deleteCurrentPhoto then does nothing
        // after its path check.
        commonViewModel = Axis.getService(DataService::class.java)?.getCommonViewModel(this)
        dataKey = intent.getIntExtra(EXTRA_DATA_KEY, 0)
        currentPosition = intent.getIntExtra(EXTRA_CURR_POSITION, 0)
        animEnabled = intent.getBooleanExtra(EXTRA_IMG_ANIM, false)
        previewType = intent.getSerializableExtra(EXTRA_PREVIEW_TYPE) as? ImagePreviewType
            ?: ImagePreviewType.ALBUM
        // Plain reference assignment: no copy is made, so changes through images are visible
        // through imageList too.
        sourceImages = imageList
        images = imageList
        // Only a fresh launch builds the pager; a recreated instance reads the saved page and
        // finishes at once.
        if (savedInstanceState == null) {
            // Example: with 3 images and position 3 the index is out of range, so the screen backs
            // out. A null list skips this check.
            if (images != null && (images!!.isEmpty() || images!!.size <= currentPosition)) {
                // 当前没有图片可预览，直接返回
                onBackPressed()
            }

            // 小圆点
            when (previewType) {
                // Page dots exist only for the two film preview types; album previews get none.
                ImagePreviewType.FILMDETAIL, ImagePreviewType.FILMLONGPICTURE -> {
                    val layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    // Each dot gets a 5 dp gap on its end side.
                    layoutParams.marginEnd = ScreenUtils.dpToPx(5f)
                    // 只有两张及以上的时候才显示小圆点
                    val pg = findViewById<LinearLayout>(R.id.preview_dots)
                    // A single image hides the dot row; two or more show it.
                    images?.size?.let { imageSize ->
                        pg?.visibility = if (imageSize <= 1) View.GONE else View.VISIBLE
                    }
                    // 初始化小圆点
                    images?.forEachIndexed { index, _ ->
                        val imageView = ImageView(this)
                        // The current dot is drawn with the highlighted image at full opacity, and
                        // every other dot fades to half opacity.
                        imageView.setImageResource(if (index == currentPosition) R.drawable.album_preview_current_dot else R.drawable.album_preview_dot)
                        if (index != currentPosition) {
                            imageView.animateAlpha(1f, 0.5f)
                        }
                        pg?.addView(imageView, layoutParams)
                    }
                }
                else -> {
                }
            }

            // 填充图片到预览控件
            pagerAdapter = ImagePagerAdapter(supportFragmentManager, dataKey, previewType)
            val adapter: ImagePagerAdapter? = pagerAdapter
            findViewById<ViewPager>(R.id.contentViewPager)?.setAdapter(adapter)
            pagerAdapter?.setItems(images, true)
            // Selected after setItems so the index refers to the filled adapter.
            findViewById<ViewPager>(R.id.contentViewPager)?.setCurrentItem(currentPosition)
            if (dataKey != 0) {
                photoCache = DragManager.getInstance().getView<Image>(dataKey)
            }
            StatusBarUtils.addTopMargin(findViewById<ImageView>(R.id.nav_back))
            // Runs after the pager is filled because it reads images[currentPosition] to decide on
            // rotation.
            playEnterAnimation()
        } else {
            currentPosition = savedInstanceState.getInt(EXTRA_CURR_POSITION)
            finish()
        }
    }

    private fun playEnterAnimation() {
        // Screen size sets the pivot to the screen centre and is the base for the thumbnail
        // offsets below.
        screenWidth = ScreenUtils.getScreenWidth().toFloat()
        screenHeight = ScreenUtils.getRealScreenHeight(this).toFloat()
        imgTop = intent.getIntExtra(EXTRA_IMG_TOP, 0)
        imgLeft = intent.getIntExtra(EXTRA_IMG_LEFT, 0)
        imgWidth = intent.getIntExtra(EXTRA_IMG_WIDTH, 0)
        imgHeight = intent.getIntExtra(EXTRA_IMG_HEIGHT, 0)
        findViewById<ViewPager>(R.id.contentViewPager)?.pivotX = screenWidth / 2
        findViewById<ViewPager>(R.id.contentViewPager)?.pivotY = screenHeight / 2
        // True only when rotation is enabled, the index is valid and the image is portrait (width
        // below height); the pager then starts at -90 degrees and turns back to 0.
        val needVRot =
            (images?.size ?: 0) > currentPosition && images!![currentPosition].width < images!![currentPosition].height && animEnabled
        if (needVRot) {
            findViewById<ViewPager>(R.id.contentViewPager)?.rotation = VERTICAL_ROTATION
        }

        // All four extras default to 0 when start() got no previewImage, so the screen fades in
        // instead of growing from a thumbnail.
        if (imgTop == 0 && imgLeft == 0 && imgWidth == 0 && imgHeight == 0) {
            // 判断预览图上次出现的位置信息，如果没有，则按照Default动画播放
            val alphaAnim: ValueAnimator = ValueAnimator.ofFloat(0f, 1f)
            alphaAnim.interpolator = DecelerateInterpolator()
            alphaAnim.duration = 200
            alphaAnim.addUpdateListener { valueAnimator ->
                updateFadeAnimation(needVRot, this@ImageActivity, valueAnimator)
            }
            alphaAnim.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    applyToolsVisibility(this@ImageActivity, View.GONE)
                    findViewById<ViewPager>(R.id.contentViewPager)?.visibility = View.VISIBLE
                    // Pager and background start transparent so the first fade frame begins from
                    // nothing.
                    findViewById<ViewPager>(R.id.contentViewPager)?.alpha = 0f
                    findViewById<View>(R.id.bgView)?.alpha = 0f
                }

                override fun onAnimationEnd(animation: Animator) {
                    applyToolsVisibility(this@ImageActivity, View.VISIBLE)
                }
            })
            alphaAnim.start()
        } else {
            // 利用偏移量、缩放尺寸实现动画
            if (needVRot) { // 竖图旋转后按图片高度缩放
                // Once turned, the portrait thumbnail's height lies along the screen width.
                // Example: a 270 px tall thumbnail on a 1080 px wide screen gives 0.25.
                val scale = imgHeight / screenWidth
                findViewById<ViewPager>(R.id.contentViewPager)?.scaleX = scale
                findViewById<ViewPager>(R.id.contentViewPager)?.scaleY = scale
            } else { // 按图片宽度缩放
                val scale = imgWidth / screenWidth
                findViewById<ViewPager>(R.id.contentViewPager)?.scaleX = scale
                findViewById<ViewPager>(R.id.contentViewPager)?.scaleY = scale
            }
            // Example: imgLeft 100, imgWidth 200, screenWidth 1080 gives 100 - 540 + 100 = -340,
            // which puts the pager's centre at x 200, the thumbnail's centre.
            startX = imgLeft - screenWidth / 2 + imgWidth / 2
            // Example: imgTop 400, imgHeight 300, screenHeight 2340 gives 400 - 1170 + 150 = -620.
            startY = imgTop - screenHeight / 2 + imgHeight / 2
            findViewById<ViewPager>(R.id.contentViewPager)?.x = startX
            findViewById<ViewPager>(R.id.contentViewPager)?.y = startY
            // The animator runs from 0 to 1 over 200 ms. Each frame moves x and y toward 0 and
            // sets scale and background alpha to the animated value.
            val scaleAnim: ValueAnimator = ValueAnimator.ofFloat(0f, 1f)
            scaleAnim.interpolator = DecelerateInterpolator()
            scaleAnim.duration = 200
            scaleAnim.addUpdateListener { valueAnimator ->
                updateEnterAnimation(needVRot, this@ImageActivity, valueAnimator)
            }
            scaleAnim.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    applyToolsVisibility(this@ImageActivity, View.GONE)
                    findViewById<ViewPager>(R.id.contentViewPager)?.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {
                    applyToolsVisibility(this@ImageActivity, View.VISIBLE)
                }
            })
            scaleAnim.start()
        }
    }

    override fun onLayoutReady() {
    }

    override fun onInitViews() {
        super.onInitViews()
        // Keeps the page dots and currentPosition in step with swipes; it is registered once when
        // the views are set up.
        findViewById<ViewPager>(R.id.contentViewPager)?.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                when (previewType) {
                    ImagePreviewType.FILMDETAIL, ImagePreviewType.FILMLONGPICTURE -> {
                        // 重置小圆点
                        (findViewById<LinearLayout?>(R.id.preview_dots)?.getChildAt(currentPosition) as? ImageView)?.apply {
                            setImageResource(R.drawable.album_preview_dot)
                            // Stopping any running fade first keeps two alpha animations from
                            // competing on the same dot.
                            clearAnimation()
                            animateAlpha(1f, 0.5f)
                        }
                        // 设置选中圆点
                        (findViewById<LinearLayout?>(R.id.preview_dots)?.getChildAt(position) as? ImageView)?.apply {
                            setImageResource(R.drawable.album_preview_current_dot)
                            clearAnimation()
                            animateAlpha(0.5f, 1f)
                        }
                    }
                    else -> {
                    }
                }

                currentPosition = position
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.album_img_activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils.i("开始预览图片")
        // Built once per instance; onStart refreshes which share targets it lists.
        shareDialog = ShareDialog(this)
    }

    override fun onStart() {
        super.onStart()
        // Share flags are read again every time the screen becomes visible.
        shareDialog?.setShowItem(ShareUtils.getShareFlags(this))
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.i("退出预览图片")
        // The shared static field is released only while it still holds this screen's list, so a
        // preview opened since keeps its own.
        images?.clear()
        images = null
        if (imageList === sourceImages) {
            imageList = null
        }

        if (dataKey != 0) {
            // Releases the drag registration looked up in onAfterInit.
            DragManager.getInstance().unregisterView(dataKey)
        }
        // A dialog still showing while its activity is destroyed would leak its window, so it is
        // closed here.
        deleteDialog?.takeIf { it.isShowing }?.dismiss()
        shareDialog = null
    }

    override fun finish() {
        super.finish()
        // No system transition, so the exit animation is the only visible closing effect.
        overridePendingTransition(0, 0)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onAfterInit just before a recreated instance finishes.
        outState.putInt(
            EXTRA_CURR_POSITION,
            findViewById<ViewPager>(R.id.contentViewPager).getCurrentItem()
        )
    }

    //region 图片的点击、拖动和刷卡效果
    override fun onTap() {
        // Album previews toggle the toolbar; the film types treat a tap as closing, because
        // animateBackToThumb finishes when its animation ends.
        when (previewType) {
            ImagePreviewType.ALBUM -> {
                setToolsVisibility(if (findViewById<Group>(R.id.toolsGroup)?.visibility == View.VISIBLE) View.GONE else View.VISIBLE)
            }
            ImagePreviewType.FILMLONGPICTURE, ImagePreviewType.FILMDETAIL -> {
                animateBackToThumb(false)
            }
            else -> {
            }
        }
    }

    /**
     * Called repeatedly during a drag; vertical pulls shrink the pager and dim the background, and
     * horizontal-dominant movement is handed to stop().
     */
    override fun onDrag(x: Float, y: Float, dx: Float, dy: Float) {
        touchY = y
        dragDistanceX += dx
        dragDistanceY += dy

        // Ties count as horizontal, so an event with no net movement also calls stop(), which
        // resets everything while the vertical total is at most 400.
        if (Math.abs(dragDistanceX) >= Math.abs(dragDistanceY)) {
            stop()
            return
        }

        if (findViewById<ViewPager?>(R.id.contentViewPager) != null) {
            // Pivot at the bottom centre, so shrinking keeps the bottom edge fixed and pulls the
            // top down.
            findViewById<ViewPager>(R.id.contentViewPager)?.pivotX =
                (findViewById<ViewPager?>(R.id.contentViewPager)?.width ?: 0) / 2f
        }
        findViewById<ViewPager>(R.id.contentViewPager)?.pivotY =
            findViewById<ViewPager?>(R.id.contentViewPager)?.height?.toFloat() ?: 0f

        // Horizontal position follows the finger one to one.
        findViewById<ViewPager>(R.id.contentViewPager)?.translationX =
            (findViewById<ViewPager?>(R.id.contentViewPager)?.translationX ?: 0f) + dx

        // Example: dragDistanceY 500 on a 2000 px pager gives 0.75. An upward drag makes the total
        // negative and the value above 1, which is capped next. The 1 fallback applies only when
        // the pager is not found.
        bgAlpha = 1f - dragDistanceY / (findViewById<ViewPager>(R.id.contentViewPager)?.height ?: 1)

        if (bgAlpha > 1f) {
            bgAlpha = 1f
        }

        findViewById<View>(R.id.bgView)?.alpha = bgAlpha

        // Scale tracks bgAlpha only while it stays above 0.1; below that the last scale is kept.
        if (bgAlpha > 0.1f) {
            findViewById<ViewPager>(R.id.contentViewPager)?.scaleX = bgAlpha
            findViewById<ViewPager>(R.id.contentViewPager)?.scaleY = bgAlpha
        }

        // After the pull passes half the pager height, the pager also moves down at half the
        // finger's vertical speed.
        if (bgAlpha < 0.5f) {
            findViewById<ViewPager>(R.id.contentViewPager)?.translationY =
                (findViewById<ViewPager>(R.id.contentViewPager)?.translationY ?: 0f) + dy / 2f
        }
    }

    override fun onScale(progress: Float) {
        // The whole image area's opacity follows the fragment's scale progress.
        findViewById<ConstraintLayout>(R.id.imgParent)?.alpha = progress
    }

    override fun stop() {
        // A downward pull totalling more than 400 px closes the screen. Anything less resets the
        // totals and snaps the pager and background back to rest.
        if (dragDistanceY > 400f) {
            animateBackToThumb(true)
        } else {
            dragDistanceX = 0f
            dragDistanceY = 0f
            findViewById<ViewPager>(R.id.contentViewPager)?.translationX = 0f
            findViewById<ViewPager>(R.id.contentViewPager)?.translationY = 0f
            findViewById<ViewPager>(R.id.contentViewPager)?.scaleX = 1f
            findViewById<ViewPager>(R.id.contentViewPager)?.scaleY = 1f
            findViewById<View>(R.id.bgView)?.alpha = 1f
        }
    }

    /**
     * Animates the pager toward a thumbnail rectangle or a point and then finishes the activity;
     * finish selects whether the fallback point uses the last touch height or mid-screen.
     */
    private fun animateBackToThumb(finish: Boolean) {
        // Data to lead back to list
        var viewData: ViewData? = null
        // A target rectangle is built only when the list is non-empty and a drag target was
        // registered; the image comes from the adapter's current position.
        if (images != null && images!!.size > 0 && photoCache != null) {
            viewData =
                photoCache?.createViewData(images!![pagerAdapter!!.currentPosition])
        }

        // Without a target rectangle, the animation shrinks toward a single point horizontally
        // centred on the pager's current position.
        if (viewData == null) {
            // 使用最后一次手指触摸的位置，作为缩小动画结束的位置
            viewData = ViewData()
            val centerX: Float =
                (findViewById<ViewPager>(R.id.contentViewPager)?.getTranslationX() ?: 0f) + (findViewById<ViewPager?>(
                    R.id.contentViewPager
                )?.getWidth() ?: 0) / 2
            // Example: translationX 30 and width 1080 give a left of 30 + 540 = 570.
            viewData.left = centerX.toInt()
            if (finish) {
                viewData.top = ((findViewById<ViewPager>(R.id.contentViewPager)?.translationY ?: 0f)
                    + touchY).toInt()
            } else {
                viewData.top = ((findViewById<ViewPager>(R.id.contentViewPager)?.translationY ?: 0f)
                    + screenHeight / 2).toInt()
            }
            // The rectangle collapses to a single point.
            viewData.right = viewData.left
            viewData.bottom = viewData.top
        }

        val visibleHeight: Int = viewData!!.bottom - viewData.top

        val startTranslationX: Float =
            findViewById<ViewPager>(R.id.contentViewPager)?.getTranslationX() ?: 0f
        val startTranslationY: Float =
            findViewById<ViewPager>(R.id.contentViewPager)?.getTranslationY() ?: 0f
        // Starting values are captured once, so the animation continues from wherever the drag
        // left the pager.
        val startScaleX: Float = findViewById<ViewPager>(R.id.contentViewPager)?.getScaleX() ?: 0f
        val startScaleY: Float = findViewById<ViewPager>(R.id.contentViewPager)?.getScaleY() ?: 0f
        val endScaleX: Int = viewData.width / (findViewById<ViewPager?>(R.id.contentViewPager)
            ?.getWidth() ?: 1)
        val endScaleY: Int = viewData.height / (findViewById<ViewPager?>(R.id.contentViewPager)
            ?.getHeight() ?: 1)

        var top: Int = viewData.top
        if (visibleHeight != viewData.height) {
            val thumbBottom: Int = viewData.top + viewData.height
            if (thumbBottom > (findViewById<ViewPager?>(R.id.contentViewPager)?.getHeight() ?: 0)) {
                top -= viewData.height - visibleHeight
            }
        }
        val loc = IntArray(2)
        findViewById<ViewPager>(R.id.contentViewPager)?.getLocationOnScreen(loc)
        if (top > loc[1]) { //手指触摸点的y坐标超过图片上方的y坐标位置
            top = loc[1]
        }

        //增加滑动返回效果
        val zoomAnim: ValueAnimator = ValueAnimator.ofFloat(0f, 1f)
        zoomAnim.interpolator = DecelerateInterpolator()
        zoomAnim.duration = 200
        zoomAnim.addUpdateListener { valueAnimator ->
            updateExitAnimation(
                this@ImageActivity,
                startScaleX,
                endScaleX,
                startScaleY,
                endScaleY,
                startTranslationX,
                viewData,
                startTranslationY,
                valueAnimator
            )
        }
        zoomAnim.addListener(object : AnimatorListenerAdapter() {

            override fun onAnimationEnd(animation: Animator) {
                finish()
            }
        })
        zoomAnim.start()
    }
    //endregion

    //region 顶部工具栏的转发、删除和返回操作
    /**
     * 工具栏的返回按钮
     */
    fun back(v: View?) {
        // A confirm dialog left open is closed before the exit animation starts. The hardware back
        // key also arrives here.
        if (deleteDialog?.isShowing == true) {
            deleteDialog?.dismiss()
        }
        animateBackToThumb(false)
    }

    /**
     * 工具栏的下载按钮
     */
    fun download(v: View) {
        if (images == null || images!!.isEmpty()) {
            return
        }
        // Uses the adapter's current position as the index into images.
        val curImg: Image? = images?.get(pagerAdapter!!.currentPosition)
        if (curImg == null || TextUtils.isEmpty(curImg.path)) {
            LogUtils.i("预览页：保存失败，照片路径丢失")
            ToastUtil.showToast(R.string.album_cant_find_photo)
        } else {
            // lifecycleScope cancels this coroutine if the activity is destroyed while it waits
            // for permission or the save.
            lifecycleScope.launch {
                // A missing service gives null, which is treated like a refused permission.
                if (Axis.getService(CommonService::class.java)?.requirePhotosAsync(this@ImageActivity) == true) {
                    //有相册读写权限
                    val path = curImg.path.orEmpty()
                    // The file must still exist on disk before it is copied into the album.
                    if (File(path).exists()) {
                        val result = PhotoSaver.savePathToAlbum(this@ImageActivity, path)
                        if (result.state == FimoResultType.Success) {
                            LogUtils.i("预览页：保存成功")
                            FimoToast.showSuccess(
                                this@ImageActivity,
                                R.string.album_download_success
                            )
                        } else {
                            // Joins the generic failure text with the detail that ExceptionMapper
                            // extracts from the result.
                            val errorMsg =
                                ExceptionMapper.withDetail(getString(R.string.album_save_failure), result)
                            LogUtils.d("预览页：保存失败，$errorMsg")
                            FimoToast.showErrorText(errorMsg)
                        }
                    } else {
                        LogUtils.i("预览页：保存失败，找不到该照片")
                        FimoToast.showError(
                            this@ImageActivity,
                            R.string.album_cant_find_photo
                        )
                    }
                } else {
                    FimoToast.showText(R.string.album_save_failure)
                }
            }

        }
    }

    /**
     * 工具栏的分享按钮
     */
    fun share(v: View) {
        // Connectivity is checked before anything else, so offline taps neither log statistics nor
        // ask for permission.
        if (!NetworkUtils.isConnected()) { //检查是否有网络
            FimoToast.showText(R.string.share_check_network_for_share)
            return
        }

        if (images == null || images!!.isEmpty()) {
            return
        }
        reportShareStat()
        val curImg = images?.get(pagerAdapter!!.currentPosition)
        if (curImg == null) {
            ToastUtil.showToast(R.string.album_cant_find_photo)
        } else {
            lifecycleScope.launch {
                if (Axis.getService(CommonService::class.java)?.requirePhotosAsync(this@ImageActivity) == true) {
                    // A null path ends the coroutine without showing the dialog.
                    shareDialog?.setShareImg(curImg.path ?: return@launch)?.show()
                }
            }
        }
    }

    private fun reportShareStat() {
        lifecycleScope.launch {
            // The repository query and the logging run on the IO dispatcher, off the main thread;
            // the tip is empty when there is no current film or service.
            withContext(Dispatchers.IO) {
                var tip = Axis.getService(IFilmPhotoRepository::class.java)?.queryCurrentFilm()?.tip ?: ""
                StatisticsDispatcher.getInstance()
                    .logEventWithParams(
                        "20006",
                        "1002",
                        hashMapOf<String, String>(
                            "key1" to tip,
                            "key2" to "Photo"
                        )
                    )
            }
        }
    }

    /**
     * 工具栏的的删除按钮
     */
    fun delete(v: View) {
        if (images == null || images!!.isEmpty()) {
            return
        }
        reportDeleteStat()
        // The dialog is built on first use and reused; its title is formatted with a count of 1.
        if (deleteDialog == null) {
            deleteDialog = FimoDialog(this)
            deleteDialog?.setTitle(getString(R.string.album_delete_photo_detail, 1).toString())
            // On confirm, a visible fragment fades out first and onDismiss then performs the
            // deletion; without a fragment the deletion runs at once.
            deleteDialog?.setPositive(R.string.album_confirm_and_delete) {
                // 提交删除事件
                deleteDialog?.dismiss()
                val fragment = pagerAdapter?.currentFragment
                if (fragment == null) {
                    deleteCurrentPhoto()
                } else {
                    (fragment as? ImageFragment)?.fadeOutAndClose()
                }
            }

            deleteDialog?.setNegative(R.string.base_cancel, null)
        }
        deleteDialog?.show()
    }

    private fun reportDeleteStat() {
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                var tip = Axis.getService(IFilmPhotoRepository::class.java)?.queryCurrentFilm()?.tip ?: ""
                StatisticsDispatcher.getInstance()
                    .logEventWithParams(
                        "20006",
                        "1004",
                        hashMapOf<String, String>(
                            "key1" to tip,
                            "key2" to "Photo"
                        )
                    )
            }
        }
    }

    private fun setToolsVisibility(toolVisibility: Int) {
        // Only album previews obey the requested visibility; every other type keeps the toolbar
        // hidden.
        if (previewType == ImagePreviewType.ALBUM) {
            findViewById<Group>(R.id.toolsGroup)?.visibility = toolVisibility
        } else {
            findViewById<Group>(R.id.toolsGroup)?.visibility = View.GONE
        }
    }

    // 分发触摸事件时的异常直接吞掉
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Returning false reports the event as not handled.
        return try {
            super.dispatchTouchEvent(ev)
        } catch (e: Exception) {
            false
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is consumed so it takes the animated exit instead of the default finish.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            back(null)
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    /**
     * 删除当前预览图片
     */
    private fun deleteCurrentPhoto() {
        if (pagerAdapter == null || images == null) {
            LogUtils.d(ImageActivity::class.java.simpleName, "pagerAdapter or sImageList is null！！！")
            return
        }
        // Reads the pager's own selected item rather than currentPosition.
        val curPos: Int = findViewById<ViewPager>(R.id.contentViewPager)?.currentItem ?:return
        val curImg = images!![curPos]

        if (TextUtils.isEmpty(curImg.path)) {
            LogUtils.i("预览页：删除失败，照片路径丢失")
            ToastUtil.showToast(R.string.album_cant_find_photo)
        } else {
            // Looks up the stored photo whose id matches the current image and deletes only that
            // one; the loop stops at the first match.
            commonViewModel?.queryAllPhoto()?.observe(this,Observer { photos ->
                for (photo in photos) {
                    if (photo.id == curImg.id) {
                        commonViewModel?.deletePhotos(arrayListOf(photo))?.observe(this, Observer {
                            // The local list shrinks only after the delete observer fires.
                            images!!.removeAt(curPos)
                            if (images!!.size > 0) {
                                pagerAdapter!!.setItems(images, true)
                                LogUtils.i("预览页：删除成功")
                                // Example: with 3 images, deleting index 2 leaves 2, and curPos
                                // equals the new size, so index 1 is selected. Deleting index 0
                                // keeps 0, which now shows the next image.
                                findViewById<ViewPager>(R.id.contentViewPager).setCurrentItem(
                                    if (curPos == images!!.size) images!!.size - 1 else curPos,
                                    true
                                )
                            } else {
                                LogUtils.i("预览页：删除成功，照片已空，退出预览页")
                                // With nothing left to show, the exit animation runs and closes
                                // the screen.
                                animateBackToThumb(false)
                            }
                            // 用于刷新相册首页
                            RxBus.getInstance().post(AlbumActivity.refreshEventKey(), true)
                        })
                        break
                    }
                }
            })
        }
    }

    override fun onDismiss() {
        // The PreviewListener callback reached after a fragment's fade-out; it deletes the image
        // the pager is on.
        deleteCurrentPhoto()
    }

    companion object {
        const val EXTRA_DATA_KEY = "ext_data_key"
        const val EXTRA_CURR_POSITION = "ext_curr_position"
        const val EXTRA_IMG_WIDTH = "ext_img_width"
        const val EXTRA_IMG_HEIGHT = "ext_img_height"
        const val EXTRA_IMG_TOP = "ext_img_top"
        const val EXTRA_IMG_LEFT = "ext_img_left"
        const val EXTRA_IMG_ANIM = "ext_img_anim"
        const val EXTRA_PREVIEW_TYPE = "ext_preview_type"
        /**
         * Degrees applied to the pager's rotation; negative values turn it counter-clockwise.
         */
        const val VERTICAL_ROTATION = -90f
        /**
         * Hands the list to the new activity by reference instead of through the intent; onDestroy
         * clears it.
         */
        var imageList: MutableList<Image>? = null

        /**
         * @param activity Context.
         * @param imgList  图片列表.
         * @param type     预览类型
         * @param pos 预览图片列表中当前图片在的位置
         * @param previewImage 预览图片
         */
        @JvmOverloads
        @JvmStatic
        fun start(
            activity: Activity,
            imgList: ArrayList<Image>,
            pos: Int,
            type: ImagePreviewType,
            dataKey: Int = 0,
            previewImage: ImageView? = null,
            anim: Boolean = false
        ) {
            val starter = Intent(activity, ImageActivity::class.java)
            starter.putExtra(EXTRA_CURR_POSITION, pos)
            starter.putExtra(EXTRA_DATA_KEY, dataKey)
            starter.putExtra(EXTRA_PREVIEW_TYPE, type)
            starter.putExtra(EXTRA_IMG_ANIM, anim)
            // Set before the activity starts so that onAfterInit finds it.
            imageList = imgList

            if (previewImage != null) {
                // 获取预览图片的起始坐标、宽、高
                val outRect: Rect = Rect()
                // Top and left come from the visible rectangle in window coordinates, while width
                // and height are the measured size.
                previewImage.getGlobalVisibleRect(outRect)
                val imgWidth: Int = previewImage.measuredWidth
                val imgHeight: Int = previewImage.measuredHeight
                val imgTop: Int = outRect.top
                val imgLeft: Int = outRect.left

                starter.putExtra(EXTRA_IMG_WIDTH, imgWidth)
                starter.putExtra(EXTRA_IMG_HEIGHT, imgHeight)
                starter.putExtra(EXTRA_IMG_TOP, imgTop)
                starter.putExtra(EXTRA_IMG_LEFT, imgLeft)
            }

            activity.startActivity(starter)
            // Suppresses the system transition so the in-activity enter animation is the only
            // effect.
            activity.overridePendingTransition(0, 0)
        }

        //region 一些动画效果
        private fun applyToolsVisibility(activity: ImageActivity, visible: Int) {
            // Lets the static animator listeners reach the private toolbar setter.
            activity.setToolsVisibility(visible)
        }

        private fun updateFadeAnimation(
            needVRot: Boolean,
            activity: ImageActivity,
            valueAnimator: ValueAnimator
        ) {
            // Example: alpha 0.5 gives rotation -90 × 0.5 = -45, reaching 0 when the fade
            // completes.
            val alpha = valueAnimator.animatedValue as Float //动画取值
            if (needVRot) {
                activity.findViewById<ViewPager>(R.id.contentViewPager)?.rotation =
                    VERTICAL_ROTATION * (1 - alpha)
            }
            activity.findViewById<ViewPager>(R.id.contentViewPager)?.alpha = alpha
            activity.findViewById<View>(R.id.bgView)?.alpha = alpha
        }

        private fun updateEnterAnimation(
            needVRot: Boolean,
            activity: ImageActivity,
            valueAnimator: ValueAnimator
        ) {
            val f = valueAnimator.animatedValue as Float
            if (needVRot) {
                activity.findViewById<ViewPager>(R.id.contentViewPager)?.rotation =
                    VERTICAL_ROTATION * (1 - f)
            }
            // Equivalent to startX × (1 - f); with startX -340 the pager is at -170 halfway and at
            // 0 at the end.
            activity.findViewById<ViewPager>(R.id.contentViewPager)?.x = activity.startX + 0 - activity.startX * f
            activity.findViewById<ViewPager>(R.id.contentViewPager)?.y = activity.startY + 0 - activity.startY * f
            // Scale equals the animated value, so it grows from 0 to full size along with the
            // background alpha.
            activity.findViewById<ViewPager>(R.id.contentViewPager)?.scaleX = f
            activity.findViewById<ViewPager>(R.id.contentViewPager)?.scaleY = f
            activity.findViewById<View>(R.id.bgView)?.alpha = f
        }

        private fun updateExitAnimation(
            activity: ImageActivity,
            startScaleX: Float,
            endScaleX: Int,
            startScaleY: Float,
            endScaleY: Int,
            startTranslationX: Float,
            viewData: ViewData,
            startTranslationY: Float,
            valueAnimator: ValueAnimator
        ) {
            val f = valueAnimator.animatedValue as Float
            // The pager fades from fully opaque to transparent, and the background fades from
            // bgAlpha to 0.
            activity.findViewById<ViewPager>(R.id.contentViewPager)?.alpha = 1 - f
            activity.findViewById<View>(R.id.bgView).alpha = activity.bgAlpha - activity.bgAlpha*f
            activity.findViewById<ViewPager>(R.id.contentViewPager)?.scaleX =
                startScaleX + (endScaleX - startScaleX) * f
            activity.findViewById<ViewPager>(R.id.contentViewPager)?.scaleY =
                startScaleY + (endScaleY - startScaleY) * f
            activity.findViewById<ViewPager>(R.id.contentViewPager)?.pivotX =
                (activity.findViewById<ViewPager?>(R.id.contentViewPager)?.width ?: 0) / 2f
            activity.findViewById<ViewPager>(R.id.contentViewPager)?.pivotY =
                activity.findViewById<ViewPager?>(R.id.contentViewPager)?.height?.toFloat() ?: 0f
            // At f = 1 this is left - (pager width - target width) / 2. With the fallback point,
            // left 570 and width 1080, it ends at 570 - 540 = 30, the starting translation.
            activity.findViewById<ViewPager>(R.id.contentViewPager)?.translationX = startTranslationX + (viewData.left - startTranslationX) * f - ((activity.findViewById<ViewPager?>(R.id.contentViewPager)?.width ?: 0) - viewData.width) * f / 2f
            // At f = 1 this is top - screenHeight + target height / 2. Example: top 1000,
            // screenHeight 2340 and a point target give -1340.
            activity.findViewById<ViewPager>(R.id.contentViewPager)?.translationY = startTranslationY - (startTranslationY - viewData.top + activity.screenHeight) * f + viewData.height * f / 2;
        }
        //endregion
    }
}
