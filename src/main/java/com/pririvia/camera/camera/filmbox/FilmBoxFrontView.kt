/*
 * Drives the front face of a film-box camera screen. It inflates a device-specific layout, sends
 * clicks and countdown events from the film window, album and shutter controls to a FilmCallback
 * listener, and shows the latest photo as an album preview. setFilm stores a FilmPhotoBean and
 * calls updateFilmView. That method derives the preview URL and camera index, caches both in
 * AppPreferences, restyles the controls from a CameraSkin, then calls updateView. updateView
 * either loads the preview directly or, while FeatureFlags.paused is set, plays a fall animation
 * whose end clears that flag, reloads the preview and hides the loading spinner. Window and album
 * clicks do nothing until setListener is called.
 */
package com.pririvia.camera.camera.filmbox

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isInvisible
import androidx.core.view.isVisible

import com.pririvia.camera.camera.R
import com.pririvia.camera.camera.util.DeviceAdapter
import com.pririvia.camera.camera.widget.CountDownView
import com.pririvia.camera.camera.widget.Prism100TakePhotoView
import com.pririvia.camera.common.util.VibrateUtils
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.FilmPhotoBean
import com.pririvia.camera.data.api.bean.Frame

import app.film.animation.FilmCallback
import app.camera.util2.DarkModeUtils
import app.camera.util2.FeatureFlags
import app.camera.util2.invokeIfSupported
import app.camera.skin.CameraSkin
import app.camera.skin.CameraSkinFactory
import app.camera.skin.setBackgroundOrHide
import app.device.AppPreferences
import app.device.DeviceInfo2
import app.device.SoundManager
import app.device.fadeOutAndHide
import app.device.fadeInAndShow
import app.image.ImageLoaderFactory
import com.blankj.utilcode.util.ActivityUtils
import app.camera.util.ScreenUtils
import app.prefs.SharedPrefsStore

/**
 * 正面视图
 */
class FilmBoxFrontView : ConstraintLayout {
    /**
     * K_CURRENT_FILM_PREVIEW and K_CURRENT_FILM_COUNT are written by updateFilmView and read back
     * in init, so a new instance starts from the last cached preview and index; K_HAS_SHOW_TIPS is
     * read from SharedPrefsStore when the fall animation ends.
     */
    companion object {
        const val K_CURRENT_FILM_PREVIEW = "K_CURRENT_FILM_PREVIEW"
        const val K_HAS_SHOW_TIPS = "K_HAS_SHOW_TIPS"
        const val K_CURRENT_FILM_COUNT = "K_CURRENT_FILM_COUNT"
    }

    /**
     * Fade duration in milliseconds for showing and hiding the gallery loading spinner.
     */
    val LOADINFDURATION: Long = 200

    private var mContext: Context? = null
    // 当前胶片数据（之后缓存到preference里面）
    private var mCurrentFilm: FilmPhotoBean? = null
    // 当前胶片预览图
    private var mPreviewImg: String? = null
    // 下落动画
    private var mFallAnim: ValueAnimator = ValueAnimator.ofFloat(1f, 0f)
    // 动画上升的距离，这是一个动态参数，启动动画的时候才获取
    private var mFallTranslateY: Int = 0
    //当前count是处于 列表中的index
    private var mCurrentCount: Int = 0
    //显示的胶片总数，更新view的时候更新这个数字
    private var filmPhotoCount = 0
    //是否预览图片的动画已经执行结束，默认执行结束，执行开始的时候赋值为false，执行结束的时候赋值为true
    private var mIsPreviewPhotoAnimFinished = true
    // 监听器
    private var mListener: FilmCallback? = null

    /**
     * Every constructor ends in init, so the layout and listeners are set up however the view is
     * created.
     */
    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context)
    }

    /**
     * The layout must be inflated first because every later step looks up child views; the closing
     * updateView returns at once here, since mCurrentFilm is still null during construction.
     */
    private fun init(context: Context) {
        mContext = context.applicationContext

        LayoutInflater.from(context).inflate(DeviceAdapter.filmBoxFrontLayout, this)
        intPrism100(context)


        findViewById<View>(R.id.mFilmWindowView)?.setOnClickListener(OnClickListener {
            // Clicks are dropped when no listener is set and while the loading spinner is visible,
            // so onClear cannot fire during a gallery load.
            mListener ?: return@OnClickListener

            if (findViewById<ProgressBar?>(R.id.mGalleryLoading)!!.isVisible) {
                return@OnClickListener
            }

            mListener?.onClear()
        })

        // The square window replaces the rectangular one for some frames (see setFilmWindowView)
        // and behaves the same way.
        findViewById<View>(R.id.mFilmWindowViewSquare)?.setOnClickListener(OnClickListener {
            mListener ?: return@OnClickListener

            if (findViewById<ProgressBar?>(R.id.mGalleryLoading)!!.isVisible) {
                return@OnClickListener
            }

            mListener?.onClear()
        })

        // 自动拍照
        findViewById<CountDownView>(R.id.count_down)?.setListener(object : CountDownView.CountDownListener {
            // While the countdown runs, the window and album are disabled; onStop re-enables them
            // and asks the listener to reset.
            override fun onCountDownStart() {
                setEnable(false)
                mListener?.onNextFrame()
            }

            override fun onStop() {
                this@FilmBoxFrontView.setEnable(true)
                this@FilmBoxFrontView.mListener?.onReset()
            }

            // Each tick plays the timer sound; the final second uses the stronger vibration,
            // earlier seconds the tiny one.
            override fun onSecondChanged(isLast: Boolean) {
                // 播放倒计时音频
                SoundManager.invokeIfSupported(R.raw.timer_stick)
                // 震动
                val type: VibrateUtils.VibrateType = if (isLast) {
                    VibrateUtils.VibrateType.VibrateNormal

                } else {
                    VibrateUtils.VibrateType.VibrateTiny
                }
                VibrateUtils.getInstance().vibrate(type)

            }

            // The countdown ends in the same takePicture path as the Prism100 shutter button.
            override fun onTakePhoto() {
                takePicture()
            }

        })
        // 查看历史
        findViewById<FrameLayout?>(R.id.mAlbumContainer)?.setOnClickListener {
            mListener ?: return@setOnClickListener

            if (findViewById<ProgressBar?>(R.id.mGalleryLoading)!!.isVisible) {
                return@setOnClickListener
            }
            // mListener was null-checked at the top of this handler.
            mListener!!.onFlip()
        }

        // Restores the cached preview and index so they are available before setFilm is first
        // called.
        mCurrentCount = AppPreferences.instance.getInt(K_CURRENT_FILM_COUNT, 0)
        mPreviewImg = AppPreferences.instance.getString(K_CURRENT_FILM_PREVIEW, "")

        // 历史胶片下落动画
        mFallAnim.setDuration(700)
        // The value runs from 1 to 0 over 700 ms, so translationY goes from -height to 0; with a
        // measured height of 300 px the image slides from -300 to 0.
        mFallAnim.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            findViewById<ImageView?>(R.id.mGalleryImgAnim)?.translationY = -mFallTranslateY * value
        }
        mFallAnim.addListener(object : AnimatorListenerAdapter() {
            // Measuring at start makes the drop distance match the laid-out size of the falling
            // image.
            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)

                mListener?.onHide()

                // 动画开始时残留图
                val stayImage: String = if ((mCurrentFilm?.photos?.size ?: 0) > 1)
                    mCurrentFilm?.photos?.get(1)?.effect ?: ""
                else ""

                // 下落图
                findViewById<ImageView?>(R.id.mGalleryImgAnim)?.let {
                    mFallTranslateY = it.measuredHeight
                    ImageLoaderFactory.forView(it).setUrl(mPreviewImg).into(it)
                    it.isVisible = true
                    it.translationY = -mFallTranslateY.toFloat()
                }

                // 底图
                findViewById<ImageView?>(R.id.mGalleryImg)?.let {
                    ImageLoaderFactory.forView(it).setUrl(stayImage).into(it)
                    it.translationY = 0f
                }
            }

            // 动画结束后显示真实层
            override fun onAnimationEnd(animation: Animator?) {
                // Clearing the flag makes the next updateView load the preview directly instead of
                // animating again.
                super.onAnimationEnd(animation)
                FeatureFlags.paused = false
                mIsPreviewPhotoAnimFinished = true
                findViewById<ImageView?>(R.id.mGalleryImg)?.let {
                    // Loading is skipped when the view's activity is no longer alive.
                    if (ActivityUtils.isActivityAlive(it.context)) {
                        ImageLoaderFactory.forView(it).setUrl(mPreviewImg)
                            .placeholderRes(R.drawable.camera_film_list_bg).into(it)
                    }
                }
                // The falling image is hidden and parked back at its start offset, ready for the
                // next run.
                findViewById<ImageView?>(R.id.mGalleryImgAnim)?.isInvisible = true
                findViewById<ImageView?>(R.id.mGalleryImgAnim)?.translationY =
                    -mFallTranslateY.toFloat()
                setGalleryLoadingVisibility(false)
                val hasShowTips: Boolean =
                    SharedPrefsStore.getBoolean(K_HAS_SHOW_TIPS, false)
                // The tips stay visible until K_HAS_SHOW_TIPS is stored as true.
                setTipsVisible(!hasShowTips)
            }

        })

        updateView()
    }

    /**
     * Starts the Prism100 view at color 0. Its color switch toggles the color and reports the new
     * one through onAngleChanged, and its shutter goes through takePicture.
     */
    private fun intPrism100(context: Context) {
        findViewById<Prism100TakePhotoView?>(R.id.prism100PhotoView)?.let {
            it.setColor(0)
        }
        findViewById<Prism100TakePhotoView?>(R.id.prism100PhotoView)?.let {
            it.setColorSwitchClickListener {
                findViewById<Prism100TakePhotoView>(R.id.prism100PhotoView).switchColor()

                mListener?.onAngleChanged(
                    findViewById<Prism100TakePhotoView?>(R.id.prism100PhotoView)!!.getCurrentColor()
                )
            }
        }

        findViewById<Prism100TakePhotoView?>(R.id.prism100PhotoView)?.let {
            it.setTakePhotoClickListener {
                takePicture()
            }
        }

        updatePrism100Params()
    }

    /**
     * 设置 胶卷
     */
    private fun setFilmFace(film: Film?) {
        // A null film returns early and leaves the previous skin in place.
        film ?: return
        // Prism100 films hide the countdown and use the Prism100 view; passing null to
        // setFilmWindowView always selects the rectangular window.
        if (film.isPrism100) {
            val skin = CameraSkinFactory.createSkin(film)
            findViewById<CountDownView>(R.id.count_down).isVisible = false
            findViewById<Prism100TakePhotoView?>(R.id.prism100PhotoView)?.isVisible = true
            findViewById<Prism100TakePhotoView?>(R.id.prism100PhotoView)?.setCameraBgView(skin.cameraBg)
            // Dark mode picks the dark shutter selector and no link image (0); light mode uses the
            // white variants.
            findViewById<Prism100TakePhotoView?>(R.id.prism100PhotoView)?.setTakePhotoBtnBg(
                if (DarkModeUtils.enabled) R.drawable.camera_prism100_shutter_selector
                else R.drawable.camera_prism100_shutter_selector_white
            )
            findViewById<Prism100TakePhotoView?>(R.id.prism100PhotoView)?.setCameraLinkView(
                if (DarkModeUtils.enabled) 0 else R.mipmap.camera_link_white
            )

            findViewById<View?>(R.id.mFilmWindowView)!!.setBackgroundOrHide(skin.windowBg)
            findViewById<View?>(R.id.mFilmWindowViewSquare)!!.setBackgroundOrHide(skin.windowBg)
            findViewById<ImageView>(R.id.mAlbumCover).setImageResource(skin.albumCover)

            // Reapplied here so a dark-mode change takes effect on the next film update.
            updatePrism100Params()


            setFilmWindowView(null)
        } else {
            // Other films show the countdown view and skin its background, link, cover, shutter
            // and stick, including their pressed states.
            findViewById<CountDownView>(R.id.count_down).isVisible = true
            findViewById<Prism100TakePhotoView?>(R.id.prism100PhotoView)?.isVisible = false

            val skin = CameraSkinFactory.createSkin(film)
            findViewById<CountDownView>(R.id.count_down).setBg(skin.cameraBg)
            findViewById<CountDownView>(R.id.count_down).setLink(
                if (DarkModeUtils.enabled) R.mipmap.camera_link else R.mipmap.camera_link_white
            )
            findViewById<CountDownView?>(R.id.count_down)?.setCover(skin.cover)
            findViewById<View?>(R.id.mFilmWindowView)!!.setBackgroundOrHide(skin.windowBg)
            findViewById<View?>(R.id.mFilmWindowViewSquare)!!.setBackgroundOrHide(skin.windowBg)
            findViewById<CountDownView?>(R.id.count_down)?.setShutterBg(skin.shutterBg)
            findViewById<CountDownView?>(R.id.count_down)?.setShutter(skin.shutter)
            findViewById<CountDownView?>(R.id.count_down)?.setShutterPress(skin.shutterPress)
            findViewById<CountDownView?>(R.id.count_down)?.setStick(skin.stick)
            findViewById<CountDownView?>(R.id.count_down)?.setStickPress(skin.stickPress)
            findViewById<ImageView>(R.id.mAlbumCover).setImageResource(skin.albumCover)

            setFilmWindowView(skin)
        }
    }

    private fun setFilmWindowView(skin: CameraSkin?){
        // FRAME_120 and FRAME_IMAX67 show the square window; any other frame, or a null skin,
        // shows the rectangular one.
        when(skin?.frame){
            Frame.FRAME_120,
            Frame.FRAME_IMAX67 -> {
                findViewById<View?>(R.id.mFilmWindowView)!!.isVisible = false
                findViewById<View?>(R.id.mFilmWindowViewSquare)!!.isVisible = true
            }
            else -> {
                findViewById<View?>(R.id.mFilmWindowView)!!.isVisible = true
                findViewById<View?>(R.id.mFilmWindowViewSquare)!!.isVisible = false

            }
        }
    }

    /**
     * 相机 拍照
     */
    private fun takePicture() {
        // No capture happens here: the method only vibrates and asks the listener to start the
        // shutter animation.
        VibrateUtils.getInstance().vibrate(VibrateUtils.VibrateType.VibrateNormal)
        // 按下快门键后动画
        mListener?.onStartAnimation()
    }

    /**
     * Only the windows and album views are toggled; the countdown and Prism100 controls are
     * untouched.
     */
    fun setEnable(enable: Boolean) {
        findViewById<View?>(R.id.mFilmWindowView)?.isEnabled = enable
        findViewById<View?>(R.id.mFilmWindowViewSquare)?.isEnabled = enable
        findViewById<FrameLayout?>(R.id.mAlbumContainer)?.isEnabled = enable
        findViewById<ImageView?>(R.id.mAlbumCover)?.isEnabled = enable
    }

    /**
     * Returns null when the layout has no countdown view.
     */
    fun getCurrentSecond(): Int? = findViewById<CountDownView?>(R.id.count_down)?.getCurrentSecond()

    fun setFilm(film: FilmPhotoBean) {
        mCurrentFilm = film;
        updateFilmView()
    }

    /**
     * Affects only the rectangular window, not the square one.
     */
    fun setFilmWindowClickable(clickable: Boolean) {
        findViewById<View>(R.id.mFilmWindowView)!!.isClickable = clickable
    }

    fun setGalleryLoadingVisibility(enable: Boolean){
        if (enable) {
            findViewById<ProgressBar>(R.id.mGalleryLoading)!!.fadeInAndShow(
                duration = LOADINFDURATION
            )
        } else {
            findViewById<ProgressBar>(R.id.mGalleryLoading)!!.fadeOutAndHide(
                LOADINFDURATION
            )
        }
    }

    /**
     * The countdown view also gets the listener for its own box clicks.
     */
    fun setListener(listener: FilmCallback) {
        mListener = listener
        findViewById<CountDownView?>(R.id.count_down)?.setBoxClickListener(listener)
    }

    /**
     * 设置快门键状态
     */
    fun setShutterStatus(isEnabled: Boolean) {
        findViewById<CountDownView?>(R.id.count_down)?.setEnabled(isEnabled)
    }

    fun setTipsVisible(boolean: Boolean) {
        if (boolean) {
            findViewById<ImageView?>(R.id.mTipsBg)!!.isVisible = true
            findViewById<TextView?>(R.id.mTipsTx)!!.isVisible = true
        } else {
            findViewById<ImageView?>(R.id.mTipsBg)!!.isVisible = false
            findViewById<TextView?>(R.id.mTipsTx)!!.isVisible = false
        }
    }

    /**
     * 数据一旦改变就要更新整个View
     */
    fun updateFilmView() {
        // 获取当前胶片数据的上一张胶片数据
        if (mCurrentFilm != null) {
            // The preview is the effect of photos[0], or empty when the list is null or empty; the
            // index falls back to 0 when the film or cameraIndex is null.
            mPreviewImg = if (mCurrentFilm!!.photos.isNullOrEmpty()) ""
            else mCurrentFilm!!.photos?.get(0)?.effect

            // 缓存相关数据
            AppPreferences.instance.putString(K_CURRENT_FILM_PREVIEW, mPreviewImg ?: "")
            mCurrentCount = mCurrentFilm!!.film?.cameraIndex ?: 0
            AppPreferences.instance.putInt(K_CURRENT_FILM_COUNT, mCurrentCount)

        } else {
            // A null film clears the cached preview and index.
            mPreviewImg = ""
            mCurrentCount = 0
            AppPreferences.instance.putString(K_CURRENT_FILM_PREVIEW, "")
            AppPreferences.instance.putInt(K_CURRENT_FILM_COUNT, 0)
        }

        setFilmFace(mCurrentFilm?.film)

        updateView()
        // The spinner is hidden right after updateView, even when the fall animation has just
        // started.
        setGalleryLoadingVisibility(false)
    }

    /**
     * Sets the height to 248 dp on tablets and 187 dp otherwise. If the view has no layout params,
     * full-width ConstraintLayout params are created. The top margin of the camera background is
     * 22 dp in dark mode and 16 dp otherwise.
     */
    private fun updatePrism100Params(){
        findViewById<Prism100TakePhotoView>(R.id.prism100PhotoView)?.let {
            var lp: ViewGroup.LayoutParams? = it.layoutParams
            val height: Int = if (DeviceInfo2.isPad()) {
                ScreenUtils.dp2px(248f)
            } else {
                ScreenUtils.dp2px(187f)
            }

            lp = lp?.also {
                it.height = height
            } ?: ConstraintLayout.LayoutParams( ConstraintLayout.LayoutParams.MATCH_PARENT, height)

            it.layoutParams = lp
            val marginTop: Int = if (DarkModeUtils.enabled) {
                ScreenUtils.dp2px(22f)
            } else {
                ScreenUtils.dp2px(16f)
            }
            it.setCameraBgViewMarginTop(marginTop)

        }
    }

    /**
     * updateView都是用于更新显示效果的
     */
    private fun updateView() {
        // 预览图为空，不更新
        val photo = mCurrentFilm?.photos ?: return
        // Returns when photos is null or the gallery image is missing; an empty list still
        // continues.
        findViewById<ImageView?>(R.id.mGalleryImg) ?: return

        // Only when FeatureFlags.paused is set does a data change play the fall animation;
        // onAnimationEnd clears the flag, so the next update just loads the preview directly. A
        // second update while the animation runs returns early and is dropped, not queued.
        if (FeatureFlags.paused) {
            if (!mIsPreviewPhotoAnimFinished) {
                return
            }
            mIsPreviewPhotoAnimFinished = false
            // The photo count is recorded only on the animated path.
            filmPhotoCount = photo.size
            mFallAnim.start()
        } else {

            // 设置预览图
            ImageLoaderFactory.forView(findViewById<ImageView?>(R.id.mGalleryImg)!!)
                .setUrl(mPreviewImg).into(findViewById<ImageView?>(R.id.mGalleryImg)!!)
        }

    }
}
