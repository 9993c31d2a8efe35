/*
 * Lets the user crop two photos side by side, each in its own crop view with its own rotation
 * state, then crops both at once and passes the results to a render listener. Four lists share the
 * photo's position as their index (0 or 1): cropViews, selectImageViews, rotationStates and
 * inputUris. selectedIndex, currentCropImageView, currentOverlayView and rotationState point into
 * those lists. onInitData fills the lists, and the film query observed in onAfterInit then applies
 * the crop limits and loads the intent's images, both by walking cropViews. The rotation ruler,
 * the 90° button and the thumbnail taps all act on the currently selected view. isScrolling blocks
 * these controls while a ruler fling is catching up.
 */
package com.pririvia.camera.gallery.crop

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope

import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.common.api.CommonService
import com.pririvia.camera.common.widget.FimoButton
import com.pririvia.camera.data.api.DataService
import com.pririvia.camera.data.api.bean.CropRatio
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.FilmPhotoBean
import com.pririvia.camera.gallery.R
import com.pririvia.camera.gallery.crop.widget.CropImageView
import com.pririvia.camera.gallery.crop.widget.CropScrollView
import com.pririvia.camera.gallery.crop.widget.CropView
import com.pririvia.camera.gallery.crop.widget.GestureCropImageView
import com.pririvia.camera.gallery.crop.widget.OverlayView
import com.pririvia.camera.gallery.picker.config.GalleryConfig
import com.pririvia.camera.renderpicture.api.bean.RenderOrgPhoto

import app.stats.StatisticsDispatcher
import app.camera.base.module.crop.callback.CropResultCallbackApi
import crop.launch.CropHelper
import crop.launch.CropLauncher
import app.core.base.crop.edit.rotate.CropRotationState
import gallery.picker.GalleryPicker
import com.bumptech.glide.Glide
import app.device.animateScale
import app.device.clearScaleAnimation
import app.device.startCombinedAnimation
import ui.toast.FimoToast as ToastHelper
import app.camera.util.BitmapFileWriter
import app.camera.util.BuglyHelper
import app.camera.util.ScreenUtils
import app.camera.util.StatusBarUtils

import java.io.File
import java.text.DecimalFormat

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import tv.athena.core.axis.Axis

/**
 * @Desc: 多重裁剪界面.
 */
internal open class CropMoreActivity : BaseCropActivity() {
  /**
   * Created lazily by showWaitingDialog; closeRunnable and onDestroy dismiss it.
   */
  private var waitingDialog: Dialog? = null
  private var filmPhotoBean: FilmPhotoBean? = null
  /**
   * Read by applyCropDefaults for the crop size, by setupViews for the crop ratio, and by
   * doEffectAction, which stops early when it is null.
   */
  private var film: Film? = null

  /**
   * The one exit path for success, failure and the close button: it tries onBackPressed, falls
   * back to finish if that throws, then dismisses the waiting dialog.
   */
  private var closeRunnable: Runnable? = null

  /**
   * 是否正在回弹中
   */
  private var isScrolling = false

  /**
   * 当前选中photo的index
   */
  private var selectedIndex = 0

  /**
   * 当前的裁剪框
   */
  private var currentCropImageView: GestureCropImageView? = null

  /**
   * 当前的蒙板
   */
  private var currentOverlayView: OverlayView? = null

  /**
   * 当前的旋转状态类
   */
  private var rotationState: CropRotationState? = null

  /**
   * Mirrors whether the MotionLayout sits at its end state; the ratio button toggles it and
   * handleIntent sets it for a portrait first photo.
   */
  private var isAspectRatioExpanded = false

  /**
   * cropViews, selectImageViews and rotationStates are parallel lists; initCropViews fills them in
   * the same order, so index i means the same photo in each.
   */
  private val cropViews = ArrayList<CropView>()
  private val selectImageViews = ArrayList<View>()
  private val rotationStates = ArrayList<CropRotationState>()

  /**
   * 选中的photo的缩放倍数
   */
  private val selectedScale = 0.82f

  /**
   * 传入的图片路径
   */
  private val inputUris = ArrayList<Uri>()

  /**
   * 输出的路径
   */
  private val outputPaths = ArrayList<String>()

  /**
   * 裁剪后的图片格式
   */
  private val compressFormat: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG

  /**
   * 裁剪后的图片压缩比
   */
  private val compressQuality = 90

  override fun getLayoutId(): Int = R.layout.gallery_crop_more_activity

  override fun onAfterInit(savedInstanceState: Bundle?) {
    super.onAfterInit(savedInstanceState)
    val intent = intent
    // Built before the film query is observed, so the error paths in handleIntent already have a
    // runnable to call.
    closeRunnable = Runnable {
      try {
        onBackPressed()
      } catch (ignore: Exception) {
        finish()
      }
      dismissWaitingDialog()
    }
    val tip = intent.getStringExtra("tip") ?: ""
    // If the DataService or view model is absent, the chain stops here, and neither the crop
    // defaults nor the intent's images are ever applied.
    Axis.getService(DataService::class.java)
      ?.getCommonViewModel(this)
      ?.queryFilmPhotoByFilmTip(tip)
      ?.observe(this) { photoBean: FilmPhotoBean ->
        this.filmPhotoBean = photoBean
        this.film = photoBean.film
        // Runs before handleIntent, so each view's zoom and size limits are already set when its
        // image is loaded.
        applyCropDefaults()
        handleIntent(intent)
      }
  }

  //#region override fun
  override fun onInitViews() {
    super.onInitViews()
    findViewById<ImageView?>(R.id.btn_crop_close)?.setOnClickListener {
      closeRunnable?.run()
    }
    val cropScrollView: CropScrollView? = findViewById(R.id.crop_scroll)
    // While a scroll runs, Done is disabled; onScrolled tracks the angle, and onScrollSettled
    // enables Done again and clears isScrolling.
    cropScrollView?.setCropScrollListener(object : CropScrollView.CropScrollListener {
      override fun start() {
        findViewById<FimoButton?>(R.id.bt_select_done)?.isEnabled = false
      }

      override fun onScrolled(angle: Float) {
        findViewById<LinearLayout>(R.id.crop_rotate_block)?.let {
          // Rounding to two decimals means a near-zero angle such as 0.004 formats as "0.00" and
          // hides the reset block.
          val newAngle = String.format("%.2f", angle)
          it.visibility = if (newAngle == "0.00") View.INVISIBLE else View.VISIBLE
        }

        // During a fling started by selectCropView, only the label updates. Otherwise the image
        // turns by the change since the stored offset: stored 5, new 3 gives delta 2, and
        // rotateCropImage(2) posts -2.
        if (!isScrolling) {
          val deltaAngle = (rotationState?.scrollOffset ?: 0f) - angle
          rotationState?.scrollOffset = angle
          rotateCropImage(deltaAngle)
        }

        // The label shows a sign only for positive angles: 3.5 becomes "+3.50°", -2 becomes
        // "-2.00°", and 0 becomes "0.00°".
        val format = DecimalFormat("0.00")
        val text = format.format(angle)
        val sign = StringBuilder()
        if (angle > 0) {
          sign.append("+")
        }
        sign.append(text).append("°")
        findViewById<TextView?>(R.id.crop_rotate_txt)?.text = sign.toString()
      }

      override fun onScrollSettled() {
        findViewById<FimoButton?>(R.id.bt_select_done)?.isEnabled = true
        isScrolling = false
      }
    })
    // Undoes the ruler rotation. The image has been turned by +offset in total, so
    // rotateCropImage(offset) posts -offset; for example, offset 5 posts -5, and the offset is
    // then zeroed.
    findViewById<LinearLayout>(R.id.crop_rotate_block)?.setOnClickListener {
      findViewById<CropScrollView?>(R.id.crop_scroll)?.reset()
      rotateCropImage(rotationState?.scrollOffset ?: 0f)
      rotationState?.scrollOffset = 0f
    }

    // A press plays the combined press animation and a release clears it. Returning false leaves
    // the event unconsumed, so the click listeners still fire.
    val listener = View.OnTouchListener { view, event ->
      when (event.action) {
        MotionEvent.ACTION_DOWN ->
          view.startCombinedAnimation(
            1f, 0.5f,
            1f, 0.8f,
            1f, 0.8f,
            0.5f, 0.5f,
            50L,
            null, 1, 1
          )
        MotionEvent.ACTION_UP -> {
          view.clearAnimation()
        }
      }
      false
    }
    // 展开隐藏调节比例和旋转工具
    findViewById<ImageView>(R.id.btn_aspect_ratio)?.setOnClickListener {
      if (isScrolling) return@setOnClickListener
      // Moves the MotionLayout toward the state opposite to the one recorded, then flips the flag
      // so the two stay in step.
      if (!isAspectRatioExpanded) {
        findViewById<MotionLayout?>(R.id.crop_main)?.transitionToEnd()
        findViewById<ImageView?>(R.id.btn_aspect_ratio)?.isSelected = true
      } else {
        findViewById<MotionLayout?>(R.id.crop_main)?.transitionToStart()
        findViewById<ImageView?>(R.id.btn_aspect_ratio)?.isSelected = false
      }
      isAspectRatioExpanded = !isAspectRatioExpanded
    }
    findViewById<ImageView?>(R.id.btn_aspect_ratio)?.setOnTouchListener(listener)

    // 裁剪，90° 旋转
    findViewById<ImageView?>(R.id.btn_rotate)?.setOnClickListener {
      if (isScrolling) return@setOnClickListener
      // The crop view turns by -90 while the stored rotation steps through 0, 90, 180 and 270; 270
      // + 90 reaches 360 and wraps to 0.
      rotateCropImage(90f)
      val rotation = rotationState?.rotation ?: 0f
      val newRotation = if (rotation + 90f >= 360) 0f else rotation + 90f
      rotationState?.rotation = newRotation
      onRotationChanged()
    }
    findViewById<ImageView?>(R.id.btn_rotate)?.setOnTouchListener(listener)

    findViewById<View?>(R.id.select_img1)?.setOnClickListener {
      selectCropView(0)
    }
    findViewById<View?>(R.id.select_img2)?.setOnClickListener {
      selectCropView(1)
    }
    //Icon
    findViewById<View?>(R.id.select_img1)?.apply {
      // Inside apply, findViewById searches the thumbnail itself, so each change icon is the one
      // in its own thumbnail. selectedIndex is set first so onActivityResult replaces that slot.
      findViewById<ImageView?>(R.id.iv_changed)?.setOnClickListener {
        selectedIndex = 0
        openGalleryPicker()
      }
    }
    findViewById<View?>(R.id.select_img2)?.apply {
      findViewById<ImageView?>(R.id.iv_changed)?.setOnClickListener {
        selectedIndex = 1
        openGalleryPicker()
      }
    }
    findViewById<FimoButton?>(R.id.bt_select_done)?.setOnClickListener {
      // The dialog stays up until closeRunnable dismisses it, on success or failure.
      showWaitingDialog()
      cropAndSaveImage()
    }

    val bgCrop = findViewById<View?>(R.id.bg_crop)
    // On the first layout where bg_crop has a size, each crop view fades in and gets its
    // height/width ratio as the target (600x900 gives 1.5). The listener then removes itself, so
    // this runs once.
    bgCrop?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
      override fun onGlobalLayout() {
        if (bgCrop.measuredWidth > 0 && bgCrop.measuredHeight > 0) {
          for (cropView in cropViews) {
            cropView.animate().alpha(1f).setDuration(300).interpolator = AccelerateInterpolator()
            cropView.gestureCropImageView.setImageToWrapCropBoundsAnimaDuration(500)
            cropView.gestureCropImageView.targetAspectRatio = cropView.measuredHeight.toFloat() / cropView.measuredWidth
          }
          bgCrop.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
      }
    })
  }

  /**
   * Enables the chosen view and scales its thumbnail to selectedScale, and disables whichever
   * other view was enabled, keeping that view's rotation state. It then points the current
   * references at index and flings the ruler from the old offset by the difference. For example,
   * old 4 and new -2 give fling(4, 6). Tapping the view that is already selected leaves
   * currentRotationState null, so no fling happens.
   */
  private fun selectCropView(index: Int) {
    if (isScrolling) return

    var currentRotationState: CropRotationState? = null
    for ((i, crop) in cropViews.withIndex()) {
      if (index == i) {
        crop.isEnabled = true
        selectImageViews[i].isSelected = true
        selectImageViews[i]
          .findViewById<ImageView?>(R.id.iv_photo)
          ?.let {
            it.animateScale(selectedScale, 150)
          }
      } else if (crop.isEnabled) {
        currentRotationState = rotationStates[i]
        crop.isEnabled = false
        selectImageViews[i].isSelected = false
        selectImageViews[i]
          .findViewById<ImageView?>(R.id.iv_photo)
          ?.let {
            it.clearScaleAnimation()
          }
      }
    }
    currentCropImageView = cropViews[index].gestureCropImageView
    currentOverlayView = cropViews[index].overlayView
    rotationState = rotationStates[index]
    currentRotationState?.let {
      val fromValue: Float = it.scrollOffset
      val toValue: Float = rotationState?.scrollOffset ?: 0f
      val delta = fromValue - toValue
      if (delta != 0f) {
        // Setting isScrolling makes onScrolled ignore the fling, so the newly selected image is
        // not rotated by the ruler catching up. onScrollSettled clears it again.
        isScrolling = true
      }
      findViewById<CropScrollView?>(R.id.crop_scroll)?.fling(it.scrollOffset, delta)
    }
  }

  private fun onRotationChanged() {
  }

  override fun onInitData(prestrain: Bundle?) {
    super.onInitData(prestrain)
    LogUtils.i("进入多重裁剪页了")
    // initCropViews must run first: setupViews only styles views, but everything later indexes the
    // lists it fills.
    initCropViews()
    setupViews()
  }

  private fun initCropViews() {
    cropViews.add(findViewById(R.id.crop0))
    cropViews.add(findViewById(R.id.crop1))
    selectImageViews.add(findViewById(R.id.select_img1))
    selectImageViews.add(findViewById(R.id.select_img2))
    // 初始化图片旋转状态
    for (i in cropViews.indices) {
      // One rotation state per crop view, so each photo keeps its own ruler offset and
      // quarter-turn count.
      rotationStates.add(CropRotationState())
    }
  }

  private fun setupViews() {
    StatusBarUtils.addTopMargin(findViewById(R.id.toolbar))
    val screenWidth = ScreenUtils.getScreenWidth()
    val realHeight = ScreenUtils.getRealScreenHeight(this)
    // The ratio is real height to width: 1080x2160 gives 2.0 and needs no adjustment, while
    // 1080x1920 gives about 1.78 and triggers the button repositioning.
    val scale = realHeight / screenWidth.toFloat()
    // 高宽比小于 2 的屏幕需调整底部按钮位置
    if (scale < 2f) {
      findViewById<View?>(R.id.bg_crop)?.let { bgCrop ->
        bgCrop.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
          override fun onGlobalLayout() {
            if (bgCrop.measuredWidth > 0 && bgCrop.measuredHeight > 0) {
              if (film != null && findViewById<View?>(R.id.btn_block) != null) {
                // 1:1 的相片
                if (film!!.cropRatio == CropRatio.RATIO_1_1) {
                  // For a 1:1 film, the crop area is bg_crop's height when the box is taller than
                  // wide, otherwise 1.5 times its width (width 1000 gives 1500).
                  val cropHeight =
                    if ((bgCrop.measuredHeight > bgCrop.measuredWidth)) {
                      bgCrop.measuredHeight.toFloat()
                    } else {
                      bgCrop.measuredWidth / 2f * 3
                    }
                  // marginHeight is the gap from the bottom of the crop area to the top of
                  // btn_block; both tool buttons get 15dp plus that gap as their bottom margin.
                  val marginHeight = findViewById<View>(R.id.btn_block).y - bgCrop.y - cropHeight
                  val btnAspectRatio = findViewById<ImageView?>(R.id.btn_aspect_ratio)
                  (btnAspectRatio?.layoutParams as ConstraintLayout.LayoutParams).bottomMargin =
                    (ScreenUtils.dpToPx(15f) + marginHeight).toInt()
                  val btnRotate = findViewById<ImageView?>(R.id.btn_rotate)
                  (btnRotate?.layoutParams as ConstraintLayout.LayoutParams).bottomMargin =
                    (marginHeight + ScreenUtils.dpToPx(15f)).toInt()
                }
                // Removal happens only once film and btn_block exist, so the listener keeps firing
                // on each layout until the film has arrived.
                bgCrop.viewTreeObserver.removeOnGlobalLayoutListener(this)
              }
            }
          }
        })
      }
    }
    // 显示 更换照片按钮
    findViewById<View>(R.id.select_img1)?.setBackgroundResource(R.drawable.gallery_selector_crop_select_photo_bg)
    findViewById<View>(R.id.select_img2)?.setBackgroundResource(R.drawable.gallery_selector_crop_select_photo_bg)
    findViewById<View>(R.id.select_img1)?.findViewById<ImageView?>(R.id.iv_changed)?.visibility = View.VISIBLE
    findViewById<View>(R.id.select_img2)?.findViewById<ImageView?>(R.id.iv_changed)?.visibility = View.VISIBLE
  }

  private fun applyCropDefaults() {
    // The crop size comes from CropHelper for the current film. It caps both the maximum width and
    // the maximum height of every view, and zoom is allowed up to 10 times.
    val cropSize: Float = CropHelper.getCropSize(film)
    for (view: CropView in cropViews) {
      val overlayView = view.overlayView
      val gestureCropImageView = view.gestureCropImageView
      // The crop frame and grid are hidden, and only the dimmed color marks the area outside the
      // crop.
      overlayView!!.setDimmedColor(
        ResourcesCompat.getColor(resources, R.color.gallery_crop_color_default_dimmed, null)
      )
      overlayView.setShowCropFrame(false)
      overlayView.setShowCropGrid(false)
      gestureCropImageView.setMaxScaleMultiplier(10.0f)
      gestureCropImageView.setMaxSize(cropSize, cropSize)
    }
  }

  private fun handleIntent(intent: Intent) {
    val parcelableArrayListExtra: ArrayList<Uri>? =
      intent.getParcelableArrayListExtra("com.pririvia.camera.input.ArrayList")
    // A missing or empty list sets result code 96 with the error and closes at once.
    if (parcelableArrayListExtra.isNullOrEmpty()) {
      setErrorResult(NullPointerException("兄弟，输入和输出路径都得指定才行"))
      closeRunnable?.run()
    } else {
      try {
        setInputUris(parcelableArrayListExtra)
        // Each crop view reads inputUris at its own index, so a list shorter than cropViews makes
        // loadImage throw, and the catch below closes the activity.
        for (i in cropViews.indices) {
          loadImage(i)
        }
        selectCropView(0)
        // With inJustDecodeBounds, only the first image's size is read and no pixels are decoded.
        // A portrait first photo opens the tool panel.
        val parseOptions = BitmapFactory.Options()
        parseOptions.inJustDecodeBounds = true
        BitmapFileWriter.decodeUriWithOptions(this, parcelableArrayListExtra[0], parseOptions)
        if (parseOptions.outWidth < parseOptions.outHeight) {
          findViewById<MotionLayout?>(R.id.crop_main)?.transitionToEnd()
          findViewById<ImageView?>(R.id.btn_aspect_ratio)?.isSelected = true
          isAspectRatioExpanded = true
        }
      } catch (exception: Exception) {
        setErrorResult(exception)
        closeRunnable?.run()
      }
    }
  }
  //#endregion

  //#region operation function
  private fun loadImage(index: Int) {
    val gestureCropImageView: CropImageView? = cropViews[index].gestureCropImageView
    // Reloading the selected view also resets the ruler, matching the rotation-state reset below.
    if (gestureCropImageView == currentCropImageView) {
      findViewById<CropScrollView?>(R.id.crop_scroll)?.reset(false)
    }
    val inputUri: Uri = inputUris[index]
    // Each view gets its own output file from outputPaths, which cropAndSaveImage later writes.
    gestureCropImageView?.setImageUri(inputUri, Uri.fromFile(File(outputPaths[index])))
    rotationStates[index].reset()

    // Glide keeps the thumbnail's current drawable as the placeholder, so the old photo stays
    // visible until the new one loads.
    selectImageViews[index].findViewById<ImageView?>(R.id.iv_photo)?.let {
      Glide.with(this)
        .load(inputUri)
        .placeholder(it.drawable)
        .into(it)
    }
  }

  private fun openGalleryPicker() {
    val config: GalleryConfig = GalleryConfig.Builder()
      .build()
    // The picked photo comes back through onActivityResult into the slot chosen by selectedIndex.
    GalleryPicker.getInstance().setConfig(config).launchPicker(this)
  }

  /**
   * 旋转裁剪图片
   */
  private fun rotateCropImage(angle: Float) {
    // The angle is negated here; every caller relies on this sign when working out deltas. After
    // turning, the image is shrunk to the crop's minimum side when needed and re-fitted to the
    // crop bounds.
    currentCropImageView!!.postRotate(-angle)
    if (currentCropImageView!!.isNeedToAdjustToCropMinSide) {
      currentCropImageView!!.adjustToCropMinSide()
    }
    currentCropImageView!!.setImageToWrapCropBounds(false)
  }
  //#endregion

  //#region api.intent
  private fun setInputUris(uris: ArrayList<Uri>) {
    inputUris.clear()
    inputUris.addAll(uris)
    val file: File = GalleryPicker.getInstance().getCropCacheDir(this)
    for (i in inputUris.indices) {
      // Output files are named by index (crop_photo0.jpg, crop_photo1.jpg) in the picker's crop
      // cache dir, so each new session writes over the same files.
      outputPaths.add(File(file, "crop_photo${i}.jpg").absolutePath)
    }
  }

  private fun setErrorResult(e: Throwable) {
    // Result code 96 carries the throwable under the error extra for the caller.
    setResult(96, Intent().putExtra("com.pririvia.camera.crop.Error", e))
  }
  //#endregion

  //#region api.crop
  private fun cropAndSaveImage() {
    // Both crop tasks start before either is awaited, so they run at the same time. Awaiting in
    // order keeps the paths in crop-view order, and an exception from either await ends in the
    // catch.
    lifecycleScope.launch {
      try {
        val deferredList = ArrayList<Deferred<String>>()
        cropViews[0].gestureCropImageView
          ?.let {
            deferredList.add(getCropTaskAsync(it))
          } ?: return@launch
        cropViews[1].gestureCropImageView
          ?.let {
            deferredList.add(getCropTaskAsync(it))
          } ?: return@launch
        val outputPaths = arrayListOf<String>()
        outputPaths.add(deferredList[0].await())
        outputPaths.add(deferredList[1].await())
        doEffectAction(outputPaths)
      } catch (throwable: Exception) {
        BuglyHelper.reportException(throwable)
        ToastHelper.show(this@CropMoreActivity, R.string.gallery_import_img_fail)
        val intent = Intent().putExtra("com.pririvia.camera.crop.Error", throwable)
        setResult(96, intent)
        closeRunnable!!.run()
      }
    }
  }

  /**
   * 异步执行裁剪图片并保存
   */
  private fun getCropTaskAsync(gestureCropImageView: CropImageView) =
    CoroutineScope(Dispatchers.IO).async {
      // Turns the crop callback into a suspending result on an IO scope that is not tied to the
      // activity's lifecycle. The callback resumes exactly once, with the saved path or an
      // exception.
      suspendCoroutine<String> { continuation ->
        gestureCropImageView.cropAndSaveImage(
          compressFormat,
          compressQuality,
          object : CropResultCallbackApi {
            override fun onFailure(e: Throwable) {
              LogUtils.d("渲染图片失败", e)
              continuation.resumeWithException(e)
            }

            override fun onSuccess(
              resultUri: Uri,
              cropWidth: Int,
              cropHeight: Int,
              imageWidth: Int,
              imageHeight: Int
            ) {
              val path: String? = resultUri.path
              // A result URI whose path is null or empty counts as a failure, so await throws
              // instead of returning a blank path.
              if (path.isNullOrEmpty()) {
                LogUtils.i("渲染图片失败，路径丢失")
                continuation.resumeWithException(IllegalArgumentException("output uri path is null"))
              } else {
                continuation.resume(resultUri.path!!)
              }
            }
          })
      }
    }

  private fun doEffectAction(paths: ArrayList<String>) {
    val curFilm: Film? = this.film
    // Without a film, the method returns without closing, so nothing further happens.
    curFilm ?: let {
      LogUtils.d("胶卷找不到了！！！")
      return
    }
    val params = HashMap<String, String>()
    params["key1"] = curFilm.tip
    StatisticsDispatcher.getInstance().logEventWithParams("20002", "1002", params)

    val resultLiveData = MutableLiveData<Boolean>()
    // Only true closes the activity with RESULT_OK; false changes nothing, and the user stays on
    // the page.
    resultLiveData.observe(this) { result: Boolean ->
      if (result) {
        setResult(Activity.RESULT_OK)
        closeRunnable!!.run()
      }
    }
    val photos = ArrayList<RenderOrgPhoto>()
    for (path in paths) {
      val options = BitmapFactory.Options()
      options.inJustDecodeBounds = true
      BitmapFactory.decodeFile(path, options)
      LogUtils.i("裁剪的图片尺寸 width: ${options.outWidth} height: ${options.outHeight}")
      // Landscape output gets degree 0 and anything else gets 270, including a square image,
      // because the comparison is strict.
      val srcDegree = if (options.outWidth > options.outHeight) 0 else 270
      photos.add(RenderOrgPhoto(path, srcDegree))
    }
    // If no crop listener is registered, the photos are not rendered and resultLiveData never
    // fires.
    lifecycleScope.launch(Dispatchers.Main) {
      // 交给渲染监听处理裁剪后的照片，结果通过 liveData 回传
      CropLauncher.getInstance().getCropListener()
        ?.renderPhotos(this@CropMoreActivity, curFilm, photos, resultLiveData, null)
    }
  }
  //#endregion

  private fun dismissWaitingDialog() {
    waitingDialog?.dismiss()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // The picked URI replaces the selected slot, and reloading it also resets that photo's
    // rotation state and thumbnail.
    if (resultCode == Activity.RESULT_OK && requestCode == 68) {
      val uri = data?.getParcelableExtra<Uri>("ext_pick_photo_path") ?: return
      inputUris[selectedIndex] = uri
      loadImage(selectedIndex)
    }
  }

  override fun onLayoutReady() {

  }

  /**
   * Releases the ruler and clears the view lists and references, then resets the CropLauncher
   * singleton so its listener does not outlive this screen.
   */
  override fun onDestroy() {
    super.onDestroy()
    findViewById<CropScrollView?>(R.id.crop_scroll)?.destroy()
    currentCropImageView?.removeCallbacks(closeRunnable)
    dismissWaitingDialog()
    cropViews.clear()
    selectImageViews.clear()
    waitingDialog = null
    closeRunnable = null
    CropLauncher.getInstance().reset()
  }

  override fun onStop() {
    super.onStop()
    // Only the current view's animations are cancelled; the other crop view is left as it is.
    currentCropImageView?.cancelAllAnimations()
  }

  private fun showWaitingDialog() {
    // Created once through the CommonService and reused for every later Done tap.
    if (waitingDialog == null) {
      val commonService = Axis.getService(CommonService::class.java)
      waitingDialog = commonService?.getCropWaitingDialog(this)
    }
    waitingDialog!!.show()
  }
}
