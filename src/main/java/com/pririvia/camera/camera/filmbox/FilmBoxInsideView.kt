/*
 * Shows the inside of a film box: a film base strip, up to two negative previews and a cover
 * image, plus an SVGA animation for the 120 box style. setFilm stores the bean, re-inflates the
 * layout when the picture changes, and loads the animation. updateView then fills in the cover,
 * the base background and the previews. startEnterAnim and startExitAnim slide the base in and
 * out, flag AnimationManager as animating, and report through AnimateListener. A cover click
 * reaches FilmCallback.onPathSelected either at once or while the reversed SVGA playback nears
 * frame 0; isReverse, isClickFilmCover and finishFrame link the click path to the SVGA callback.
 */
package com.pririvia.camera.camera.filmbox

import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.camera.skin.CameraSkinFactory
import app.camera.util.ScreenUtils
import app.device.AppPreferences
import app.device.animateAlphaWithListener
import app.device.fadeOutAndHide
import app.film.animation.AnimationManager
import app.film.animation.FilmCallback
import app.image.ImageLoaderFactory
import com.pririvia.camera.camera.R
import com.pririvia.camera.camera.util.DeviceAdapter
import com.pririvia.camera.data.api.bean.AlbumStyle
import com.pririvia.camera.data.api.bean.CameraBoxInsideStyle
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.FilmCameraSkinStyle
import com.pririvia.camera.data.api.bean.FilmPhotoBean
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.opensource.svgaplayer.utils.SVGARange

class FilmBoxInsideView : ConstraintLayout, View.OnClickListener {

  /**
   * setFilm assigns this before calling resetView, because initView reads it to choose the XPan
   * picture views and whether an SVGA view exists.
   */
  var mCurrentFilm: FilmPhotoBean? = null
  /**
   * Copied from filmBaseType in updateView; it selects the base background drawable.
   */
  var mFilmType: Int = 0

  private var mFilmCover: ImageView? = null
  private var mFilmPic1: ImageView? = null
  private var mFilmPic2: ImageView? = null
  private var mBg: View? = null
  private var mFilmBg: View? = null
  private var mShadowView: View? = null
  private var mShadowLine: View? = null
  private var mFilmSvga: SVGAImageView? = null

  /**
   * When true, resetView returns early and keeps the current inflated views.
   */
  private var isSameType: Boolean = false
  private var isXPan: Boolean = false
  /**
   * Set to true for reversed playback. The SVGA callback uses it to choose the frame to rest on
   * and whether a cover click may be reported.
   */
  private var isReverse: Boolean = false
  /**
   * A one-shot flag, cleared by onStep once onPathSelected has fired for the click.
   */
  private var isClickFilmCover: Boolean = false
  /**
   * True between startEnterAnim and filmEnterEnd. setFilm uses it to finish an entry that a layout
   * rebuild cut short.
   */
  private var isFilmEntering: Boolean = false
  /**
   * Read again on each re-inflation to decide whether the cover and the film base start visible.
   */
  var isFilmCoverVisible: Boolean = true
    private set
  var mListener: FilmCallback? = null
  private var mEnterTranslateAnim: TranslateAnimation? = null
  private var mExitTranslateAnim: TranslateAnimation? = null
  var animateListener: AnimateListener? = null
  /**
   * Index of the last SVGA frame. It stays 34 until the asset is parsed, then becomes frames - 1;
   * for example, a 40-frame file gives 39.
   */
  var finishFrame: Int = 34

  /**
   * URL of the film's first 2D cover. updateView compares against it to avoid reloading the same
   * image, and it is the path handed to onPathSelected.
   */
  var mCurrentFilmCover: String = ""

  constructor(context: Context) : super(context) {
    init()
  }

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    init()
  }

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs,
      defStyleAttr) {
    init()
  }

  /**
   * Clears the animating flag and shows the cover again. For the 120 style it plays the SVGA
   * forward, and the listener fires from onFinished. Other styles notify the listener here.
   */
  private fun filmEnterEnd() {
    AnimationManager.getInstance().setFilmInsideAnimating(false)
    isFilmEntering = false
    mFilmCover?.visibility = View.VISIBLE
    val cameraBoxInsideStyle = mCurrentFilm?.film?.cameraBoxInsideStyle
    if (cameraBoxInsideStyle == CameraBoxInsideStyle.STYLE_120) {
      reverseSvgaAnim()
    } else {
      animateListener?.onAnimateFinished()
      animateListener = null
    }
  }

  /**
   * The animation is built once and cached, so the width captured on the first call is kept for
   * later calls. A 300 px base, for instance, slides from x = -300 to 0 over 320 ms. mFilmBg must
   * already be inflated.
   */
  private fun getEnterAnim(): Animation {
    val width = mFilmBg!!.width
    if (mEnterTranslateAnim == null) {
      mEnterTranslateAnim = TranslateAnimation(-width.toFloat(), 0f, 0f, 0f)
        .apply {
          interpolator = LinearInterpolator()
          // fillAfter keeps the view at its final offset once the animation ends.
          fillAfter = true
          duration = 320L
        }
    }
    return mEnterTranslateAnim!!
  }

  /**
   * Mirror of getEnterAnim: slides the base from 0 to minus its cached width.
   */
  private fun getExitAnim(): Animation {
    val width = mFilmBg!!.width
    if (mExitTranslateAnim == null) {
      mExitTranslateAnim = TranslateAnimation(0f, -width.toFloat(), 0f, 0f)
        .apply {
          interpolator = LinearInterpolator()
          fillAfter = true
          duration = 320L
        }
    }
    return mExitTranslateAnim!!
  }

  private fun init() {
    // No film is known yet, so the default, non-120 layout is inflated. isSameType is still false
    // here, so the early return does not apply.
    resetView(null)
  }

  private fun initView() {
    mBg = findViewById(R.id.iv_inside_bg)
    mFilmBg = findViewById(R.id.mFilmBg)
    mFilmCover = findViewById(R.id.mFilmCover)
    mShadowView = findViewById(R.id.mShadowView)
    mShadowLine = findViewById(R.id.film_box_shadow_line)
    if (mCurrentFilm?.film?.cameraSkin == FilmCameraSkinStyle.STYLE_XPAN) {
      mFilmPic1 = findViewById(R.id.mFilmXPanPic1)
      mFilmPic2 = findViewById(R.id.mFilmXPanPic1)
    } else {
      mFilmPic1 = findViewById(R.id.mFilmPic1)
      mFilmPic2 = findViewById(R.id.mFilmPic2)
    }
    // The SVGA view exists only in the 120 layout, so a null value later means the cover click is
    // reported without animation.
    mFilmSvga =
      if (mCurrentFilm?.film?.cameraBoxInsideStyle == CameraBoxInsideStyle.STYLE_120) findViewById(
        R.id.mFilmSvga) else null
    resetFilmPic()
  }

  private fun resetFilmPic() {
    mFilmPic1?.visibility = View.VISIBLE
    mFilmPic2?.visibility = View.VISIBLE
  }

  private fun resetView(film: Film?) {
    // Skips re-inflation when setFilm found the same picture, which keeps the existing views and
    // their state.
    if (isSameType) return
    // Earlier children are dropped before inflating, so cached view references are replaced by
    // initView.
    removeAllViews()
    if (film?.cameraBoxInsideStyle == CameraBoxInsideStyle.STYLE_120) {
      LayoutInflater.from(context).inflate(DeviceAdapter.filmBoxInsideLayout120, this)
    } else {
      LayoutInflater.from(context).inflate(DeviceAdapter.filmBoxInsideLayout, this)
    }
    initView()
    mFilmBg?.setOnClickListener(this)
    mFilmPic1?.setOnClickListener(this)
    mFilmPic2?.setOnClickListener(this)
    mFilmCover?.setOnClickListener(this)
    mFilmCover?.let {
      // Restores the last stored cover URL so a freshly inflated cover shows before updateView
      // runs.
      val key = AppPreferences.instance.getString(K_CURRENT_FILM_COVER, "")
      setFilmCover(key ?: "")
      val translation =
        if (film?.cameraBoxInsideStyle == CameraBoxInsideStyle.STYLE_120) -ScreenUtils.dpToPx(7f) else -ScreenUtils.dpToPx(
          8f)
      it.translationX = translation.toFloat()
      it.visibility = if (isFilmCoverVisible) View.VISIBLE else View.INVISIBLE
      // Lets the bus announce when the new cover has a real size.
      val layoutListener = CoverLayoutListener(it)
      it.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }
    mFilmSvga?.apply {
      // Keeping the frame after stop lets stepToFrame followed by stopAnimation leave the view
      // resting on a chosen frame.
      clearsAfterStop = false
      clearsAfterDetached = false
      callback = object : SVGACallback {
        override fun onFinished() {
          // Reversed playback ends on frame 0. Forward playback ends on the last frame and
          // notifies the listener once, then drops it.
          if (isReverse) {
            stepToFrame(0, false)
          } else {
            stepToFrame(finishFrame, false)
            animateListener?.onAnimateFinished()
            animateListener = null
          }
        }

        override fun onPause() {
        }

        override fun onRepeat() {
        }

        override fun onStep(frame: Int, percentage: Double) {
          // Fires only during reversed playback, only for a cover click, and only once the frame
          // drops below 4.
          if (!isReverse || frame >= 4 || !isClickFilmCover) {
            return
          }
          isClickFilmCover = false
          mListener?.onPathSelected(mCurrentFilmCover)
        }
      }
    }
    // A hidden cover also hides the film base in the new layout.
    if (!isFilmCoverVisible) {
      mFilmBg?.visibility = View.INVISIBLE
    }
  }

  private fun setFilmCover(cover: String) {
    if (mFilmCover == null) {
      return
    }
    // An empty URL clears the image instead of loading.
    if (cover.isEmpty()) {
      mFilmCover!!.setImageDrawable(null)
      return
    }
    // The cover is drawn rotated by 180 degrees.
    ImageLoaderFactory.forView(mFilmCover!!).setUrl(cover).rotate(180F)
      .into(mFilmCover!!)
  }

  private fun setPreviewImg(previewImg: ImageView?, filePath: String?) {
    if (previewImg == null) {
      return
    }

    // A null or empty path clears the preview, which updateView uses to blank unused slots.
    if (filePath == null || filePath.isEmpty()) {
      previewImg.setImageBitmap(null)
      return
    }
    when (mFilmType) {
      0 -> {
        ImageLoaderFactory.forView(previewImg).setUrl(filePath)
          .placeholderRes(R.drawable.camera_film_base).horizontal()
          .into(previewImg)
      }
      1 -> {
        ImageLoaderFactory.forView(previewImg).setUrl(filePath)
          .placeholderRes(R.drawable.camera_film_base).horizontal()
          .into(previewImg)
      }
      else -> {
        ImageLoaderFactory.forView(previewImg).setUrl(filePath)
          .placeholderRes(R.drawable.camera_film_base).horizontal()
          .into(previewImg)
      }
    }
  }

  /**
   * Does nothing until setFilm has supplied a bean.
   */
  private fun updateView() {
    if (mCurrentFilm == null) {
      return
    }
    val hasFilm: Boolean = mCurrentFilm?.let {
      !it.photos.isNullOrEmpty()
    } ?: false
    mCurrentFilm?.film?.let {
      // The cover is reloaded only when the first 2D cover URL differs from the one already shown.
      if (!it.cover2d.isNullOrEmpty() && mCurrentFilmCover != it.cover2d[0]) {
        mCurrentFilmCover = it.cover2d[0]
        setFilmCover(mCurrentFilmCover)
      }
      mFilmType = it.filmBaseType

      if (mCurrentFilm?.film?.cameraBoxInsideStyle ==  CameraBoxInsideStyle.STYLE_120) {
        // The 120 style uses the positive base when filmBaseType is 4. The other style uses the
        // negative base only for type 0 and the black-and-white base otherwise.
        mFilmBg?.setBackgroundResource(if (mFilmType == 4) R.mipmap.camera_120_camera_filmbase_positive else R.mipmap.camera_120_filmbase)
      } else {
        mFilmBg?.setBackgroundResource(if (mFilmType == 0) R.mipmap.camera_base_negative else R.mipmap.camera_base_bw)
      }
    }


    if (hasFilm) {
      val photoSize = mCurrentFilm!!.photos!!.size
      // With one photo, the first slot shows it and the second is cleared. With two or more, the
      // first slot shows photos[1] and the second shows photos[0]; later photos are not shown.
      if (photoSize == 1) {
        val path = mCurrentFilm!!.photos!![0].negative
        setPreviewImg(mFilmPic2, "")
        setPreviewImg(mFilmPic1, path)
      } else if (mCurrentFilm!!.photos!!.size >= 2) {
        val pic1 = mCurrentFilm!!.photos!![1].negative
        val pic2 = mCurrentFilm!!.photos!![0].negative
        setPreviewImg(mFilmPic1, pic1)
        setPreviewImg(mFilmPic2, pic2)
      }
    } else {
      setPreviewImg(mFilmPic1, "")
      setPreviewImg(mFilmPic2, "")
    }
  }

  /**
   * Without an SVGA view the path is reported at once. Otherwise the click is flagged and reversed
   * playback is started, and onStep reports the path near frame 0.
   */
  fun clickFilmCover() {
    if (mFilmSvga == null) {
      mListener?.onPathSelected(mCurrentFilmCover)
    } else {
      isClickFilmCover = true
      startSvgaAnim()
    }
  }

  val coverView: ImageView?
    get(){
      return mFilmCover
    }

  /**
   * All clicks are ignored while AnimationManager is not unlocked. Taps on the base or the
   * previews report onFlipEnd.
   */
  override fun onClick(v: View) {
    if (!AnimationManager.getInstance().isUnlock()) {
      return
    }
    when (v) {
      mFilmCover -> {
        clickFilmCover()
      }
      mFilmPic1, mFilmPic2, mFilmBg -> {
        mListener?.onFlipEnd()
      }
    }
  }

  /**
   * Plays frames 0 to finishFrame forward; onFinished then rests on the last frame and notifies
   * the listener.
   */
  fun reverseSvgaAnim() {
    isReverse = false
    val range = SVGARange(0, finishFrame)
    mFilmSvga?.startAnimation(range, isReverse)
  }

  fun setFilm(film: FilmPhotoBean) {
    isXPan = false
    // isSameType is recomputed only when both the old and the new bean carry a film.
    mCurrentFilm?.let {
      if (it.film != null && film.film != null) {
        isXPan = film.film!!.albumStyle == AlbumStyle.STYLE_XPAN
        isSameType = it.film!!.picture == film.film!!.picture
      }
    }
    mCurrentFilm = film
    if (!isSameType) {
      // The layout is rebuilt for the new box style after mCurrentFilm is set, so initView sees
      // the new film.
      resetView(film.film)
    }
    film.film?.let {
      if (it.cameraBoxInsideStyle == CameraBoxInsideStyle.STYLE_120) {
        mFilmSvga?.apply {
          // Parsing completes asynchronously; the callback configures the view that was current
          // when parsing began.
          val parser = SVGAParser(context.applicationContext)
          val skin = CameraSkinFactory.createSkin(film.film)
          val psdId = skin.getPsdResId()
          parser.decodeFromAssets("svga/film_120.svga", object : SVGAParser.ParseCallback {
            override fun onError() {
            }

            override fun onComplete(videoItem: SVGAVideoEntity) {
              // finishFrame is updated before any playback range is built from it.
              finishFrame = videoItem.frames - 1
              val dynamicItem = SVGADynamicEntity()
              val bitmap = this@FilmBoxInsideView.resources?.let { BitmapFactory.decodeResource(it, psdId) }
              if (bitmap == null) {
                startAnimation()
              } else {
                // The skin's bitmap replaces the animation's psd_55 image layer.
                dynamicItem.setDynamicImage(bitmap, "psd_55")
                setVideoItem(videoItem, dynamicItem)
                var isReverse = true
                // A visible cover rests on the last frame, and a hidden cover rests on frame 0.
                // The chosen direction is stored for the callback, and the animation is stopped so
                // it holds that frame.
                if (isFilmCoverVisible) {
                  stepToFrame(finishFrame, true)
                  isReverse = false
                } else {
                  stepToFrame(0, true)
                }
                this@FilmBoxInsideView.isReverse = isReverse
                stopAnimation()
              }
            }
          })
        }
      }
    }
    // The cover URL is saved so that the next re-inflation restores it in resetView.
    mCurrentFilm?.let {
      if (it.film != null) {
        if (!it.film!!.cover2d.isNullOrEmpty()) {
          AppPreferences.instance
            .putString(K_CURRENT_FILM_COVER, it.film!!.cover2d[0])
        }
      }
    }
    updateView()
    // When the layout was rebuilt during entry, the new views were never animated, so the enter
    // sequence is completed here.
    if (!isSameType && isFilmEntering) {
      filmEnterEnd()
    }
  }

  fun setFilmCoverVisible(value: Boolean) {
    isFilmCoverVisible = value
    mFilmCover?.visibility = if (value) View.VISIBLE else View.INVISIBLE
  }

  fun setListener(listener: FilmCallback) {
    mListener = listener
  }

  /**
   * Passing true fades the shadow line out and hides it; passing false fades it back to full
   * opacity.
   */
  fun shadowLineAnim(isShow: Boolean) {
    if (isShow) {
      mShadowLine?.fadeOutAndHide(duration = 200L)
    } else {
      mShadowLine?.animateAlphaWithListener(1f, 200L)
    }
  }

  fun startEnterAnim(animateListener: AnimateListener?) {
    isFilmEntering = true
    this.animateListener = animateListener
    AnimationManager.getInstance().setFilmInsideAnimating(true)
    mShadowView?.fadeOutAndHide(
      300L,
      LinearInterpolator(),
      null,
      null,
      View.GONE
    )
    getEnterAnim().setAnimationListener(object : Animation.AnimationListener {
      override fun onAnimationStart(animation: Animation) {
        mFilmBg?.visibility = View.VISIBLE
        // The visible flag is recorded first, then the cover is hidden for the slide; filmEnterEnd
        // makes it visible again.
        setFilmCoverVisible(true)
        mFilmCover?.visibility = View.INVISIBLE
      }

      override fun onAnimationEnd(animation: Animation) {
        filmEnterEnd()
      }

      override fun onAnimationRepeat(animation: Animation) {
      }
    })
    // Each getEnterAnim call returns the same cached animation with the listener set above.
    mFilmBg?.setAnimation(getEnterAnim())
    mFilmBg?.startAnimation(getEnterAnim())
  }

  /**
   * Slides the base out while the shadow view fades back in. The listener fires once on end and is
   * then cleared.
   */
  fun startExitAnim(animateListener: AnimateListener?) {
    this.animateListener = animateListener
    AnimationManager.getInstance().setFilmInsideAnimating(true)
    mShadowView?.animateAlphaWithListener(1f, 300L, LinearInterpolator(), null, null)
    getExitAnim().setAnimationListener(object : Animation.AnimationListener {
      override fun onAnimationStart(animation: Animation) {
        mFilmBg?.visibility = View.VISIBLE
      }

      override fun onAnimationEnd(animation: Animation) {
        this@FilmBoxInsideView.animateListener?.onAnimateFinished()
        this@FilmBoxInsideView.animateListener = null
      }

      override fun onAnimationRepeat(animation: Animation) {
      }
    })
    mFilmBg?.setAnimation(getExitAnim())
    mFilmBg?.startAnimation(getExitAnim())
  }

  /**
   * Reversed playback runs from finishFrame down to 0. onStep uses this mode to report a pending
   * cover click, and onFinished rests on frame 0.
   */
  fun startSvgaAnim() {
    isReverse = true
    val range = SVGARange(0, finishFrame)
    mFilmSvga?.startAnimation(range, isReverse)
  }

  interface AnimateListener {
    fun onAnimateFinished()
  }

  companion object {
    const val K_CURRENT_FILM_COVER = "K_CURRENT_FILM_COVER"
    const val TAG = "FilmBoxInsideView"
  }
}
