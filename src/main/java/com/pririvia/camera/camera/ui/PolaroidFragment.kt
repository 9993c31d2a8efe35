/*
 * Runs the camera screen in one of two skins, polaroid or tear, chosen from the launching intent's
 * filmTip extra. It observes CameraViewModel's film, loading and text LiveData and an RxBus
 * film-box flag. When the film or crop mode changes, it rebuilds the camera skin, viewfinder
 * frame, focus rectangle, zoom frame and finder-view controller. The zoom wheel shrinks a zoom
 * frame inside viewfinder_cover while it scrolls, and wheelResetTask animates the frame back after
 * release. Capture goes through takePicAction, which checks permissions and local film files, and
 * setFilmPhotoBean drives the gallery thumbnail animations. refreshLayouts reads measured view
 * sizes, so it is only meaningful after viewfinder_cover has been laid out.
 */
package com.pririvia.camera.camera.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.album.api.AlbumService
import com.pririvia.camera.camera.R
import com.pririvia.camera.camera.model.CameraViewModel
import com.pririvia.camera.camera.widget.BasePolaroidFragment
import com.pririvia.camera.camera.widget.PolaroidWheel
import com.pririvia.camera.common.api.CommonService
import com.pririvia.camera.common.util.VibrateUtils
import com.pririvia.camera.data.api.FilmUtil
import com.pririvia.camera.data.api.FilmZipManager
import com.pririvia.camera.data.api.bean.AlbumStyle
import com.pririvia.camera.data.api.bean.CameraViewfinderRatio
import com.pririvia.camera.data.api.bean.CropRatio
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.FilmCameraSkinStyle
import com.pririvia.camera.data.api.bean.FilmPhotoBean
import com.pririvia.camera.data.api.bean.Frame
import com.pririvia.camera.renderpicture.helper.Tse50FilmRenderHelper
import com.pririvia.camera.setting.api.SettingService
import com.pririvia.camera.store.api.StoreService
import com.pririvia.camera.usecenter.api.UserCenterService
import com.yy.android.ofcamerarender.ofcamera.controls.FacingMode
import com.yy.android.ofcamerarender.ofcamera.controls.FlashMode
import app.camera.util.DeviceUtils
import app.camera.util.RxBus
import app.camera.util.ScreenUtils
import app.camera.util.StatusBarUtils
import app.film.animation.AnimationManager
import app.camera.finder.FinderViewFactory
import app.camera.render.PreviewStateListener
import app.camera.util2.DarkModeUtils
import app.camera.util2.FeatureFlags
import app.camera.util2.invokeIfSupported
import app.camera.skin.CameraSkin
import app.camera.skin.CameraSkinFactory
import app.device.AppPreferences
import app.device.SoundManager
import app.device.animateAlphaWithListener
import app.device.fadeOutAndHide
import ui.toast.FimoToast as AppToast
import app.image.ImageLoaderFactory
import app.stats.StatisticsDispatcher
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.fragment_polaroid.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tv.athena.core.axis.Axis

/**
 * Implements the base fragment's camera callbacks for zoom, focus, facing, flash and cover, and is
 * the click listener for the switch and flash buttons.
 */
class PolaroidFragment : BasePolaroidFragment(), View.OnClickListener,
    PreviewStateListener {

    /**
     * Activity-scoped view model, set in onAttach only when the host is a FragmentActivity and
     * cleared in onDestroy, so every use goes through a null-safe call.
     */
    var cameraViewModel: CameraViewModel? = null
    /**
     * Film last applied by applyFilmModel; comparing the incoming film against it decides between
     * a same-film update, a viewfinder refresh or a full UI reset.
     */
    private var currentFilm: Film? = null
    /**
     * The zoomContainer and zoomText pair points at either camera_zoom or camera_xpan_zoom, as
     * chosen by updateZoomTexts; zoomLayoutParams is captured in updateViewfinderSize and mutated
     * in place by applyZoomSize.
     */
    private var zoomContainer: ViewGroup? = null
    private var zoomLayoutParams: ViewGroup.LayoutParams? = null
    private var zoomText: TextView? = null
    /**
     * Full zoom-frame size for the current frame type, computed in updateViewfinderSize;
     * applyZoomSize never lets the frame grow past these values.
     */
    private var maxWidth = 0
    private var maxHeight = 0
    /**
     * Full travel of the wheel, returned by setRes or getMaxTranslateY; scroll distances are
     * divided by it to get a fraction of the full range.
     */
    private var wheelMaxTranslate = 0f
    /**
     * Set to one third of the maximum size, so scrolling the full wheel travel shrinks the zoom
     * frame to two thirds of its full width and height.
     */
    private var wheelStepX = 0f
    private var wheelStepY = 0f
    private var viewAnimator: ViewPropertyAnimator? = null

    /**
     * Wheel position at which the current shrink gesture starts; resetting it to 0 makes the next
     * scroll measure from the wheel's origin.
     */
    private var wheelOffset = 0f
    /**
     * Upper limit of digital zoom; readMaxDigitalZoom overwrites it, never with more than 10.
     */
    private var maxDigitalZoom = 10f
    /**
     * Holds the RxBus subscription made in observeViewModel so onDestroy can dispose it.
     */
    private val disposables = CompositeDisposable()
    /**
     * Skin built for currentFilm; its id, frame and alpha values steer the wheel, the focus
     * rectangle and the frame choice, and it stays null until the first film is applied.
     */
    private var filmParams: CameraSkin? = null

    /**
     * True while the cover is in place: openCameraCover only proceeds when it is true and sets it
     * false, and resetCover only acts when it is false.
     */
    private var coverReady = true //黑幕
    /**
     * Mirrors the Boolean published on K_FILM_BOX_STATUS; while it is false, resetAndRefresh
     * reopens the cover.
     */
    private var filmReady = false

    /**
     * Zoom-container alpha at rest (dimAlpha) and while the wheel moves (fullAlpha);
     * applyFilmConfig replaces both with values from the skin.
     */
    private var dimAlpha = 0.45f
    private var fullAlpha = 1f

    /**
     * -1 means no zoom target is pending; onWheelRelease sets it to velocity times 0.02 (v = 10
     * gives 0.2), and wheelResetTask animates zoom toward it.
     */
    private var pendingScroll = -1.0f

    /**
     * Used only by openCameraCover for the delayed focus-out animation; onDestroy clears every
     * pending message.
     */
    private val handler = Handler()

    /**
     * True when the current film's album style is STYLE_XPAN; updateZoomTexts then switches to the
     * xpan zoom widgets.
     */
    private var isXpan = false

    /**
     * Tap area in the same coordinates that focusAt receives, rebuilt by updateFocusRect; while it
     * is empty, canFocusAt rejects every tap.
     */
    private var focusRect = RectF()
    /**
     * Blocks galleryAnimator from restarting: it is cleared when the slide starts and set again in
     * onAnimationEnd.
     */
    private var galleryReady = true

    /**
     * Read once from the host intent on first use and fixed afterwards; it selects the tear or
     * polaroid drawables throughout the fragment.
     */
    private val initFilmTip by lazy { hostActivity?.intent?.getStringExtra("filmTip") }

    /**
     * Effect URL of the first photo of the current film, also persisted under
     * K_CURRENT_FILM_PREVIEW so setupGalleryAnimator can restore it.
     */
    private var previewUrl: String? = null

    /**
     * Set to the photo count when the gallery slide animation starts.
     */
    private var photoCount = 0
    /**
     * Animated value runs from 1 to 0, and onGalleryAnimUpdate maps it to a translation from minus
     * the gallery height to 0.
     */
    private var galleryAnimator = ValueAnimator.ofFloat(1.0f, 0.0f)
    private var galleryHeight = 0

    private var filmPhotoBean: FilmPhotoBean? = null

    /**
     * Set to true by takePicAction; doToastPicAnim does nothing unless it is true.
     */
    var galleryAnimating = false

    /**
     * Countdown used by flashWindowsAnim, one step per 150 ms.
     */
    private var flashCount = 6

    // Animates the zoom frame back to full size once the wheel is released
    private val wheelResetTask = Runnable {
        // Without captured layout params there is no frame to restore, so the task only returns.
        val params = zoomLayoutParams ?: return@Runnable
        val startWidth = params.width
        val startHeight = params.height
        // The size animation runs only when both width and height differ from their maximums;
        // otherwise the code below just dims the container and hides the text.
        if (startWidth != maxWidth && startHeight != maxHeight) {
            val deltaWidth = maxWidth - startWidth
            val deltaHeight = maxHeight - startHeight
            val animator = ValueAnimator.ofFloat(0f, 1f)
            val startZoom = zoom
            // Example: with zoom at 0.05 and pendingScroll at 0.2, zoom climbs from 0.05 to 0.2
            // over the 500 ms; when pendingScroll is -1, the zoom line below is skipped.
            val deltaZoom = pendingScroll - startZoom
            animator.duration = 500L
            animator.addUpdateListener { animation ->
                val value = animation.animatedValue as Float
                applyZoomSize(
                    (startWidth + deltaWidth * value).toInt(),
                    (startHeight + deltaHeight * value).toInt()
                )
                // The fade from fullAlpha to dimAlpha is applied during the animation only when
                // the skin's dimAlpha is 0.
                if (dimAlpha == 0f) {
                    zoomContainer?.alpha = fullAlpha - (fullAlpha - dimAlpha) * value
                }
                if (pendingScroll != -1f) {
                    zoom = startZoom + deltaZoom * value
                }
            }
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    // Ends on the exact maximum size, because the Int truncation in the update
                    // frames can leave the frame a pixel short.
                    applyZoomSize(maxWidth, maxHeight)
                    zoomContainer?.alpha = dimAlpha
                    zoomText?.fadeOutAndHide()
                }
            })
            animator.start()
            return@Runnable
        }
        // Reached when the frame already has its full width or height, so nothing needs to
        // animate.
        zoomContainer?.alpha = dimAlpha
        zoomText?.fadeOutAndHide()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentActivity) {
            // Scoping the view model to the activity shares one CameraViewModel with the activity
            // and its other fragments.
            cameraViewModel = ViewModelProvider(
                context
            ).get(CameraViewModel::class.java)
        }
    }

    /**
     * Positions frameIv vertically from the screen height left after frameIv's measured height and
     * z are subtracted; only the two-argument overload below is called with a zoom value from this
     * class.
     */
    override fun onZoomChanged(z: Float) {
        frameIv?.let { photo->
            val layoutParams = photo.layoutParams as ConstraintLayout.LayoutParams

            val titleHeight = resources.getDimension(R.dimen.camera_base_title_height)
            val statusHeight = StatusBarUtils.getStatusBarHeight()
            val width = ScreenUtils.screenWidth

            var height = ScreenUtils.screenHeight
            if (hostActivity != null) {
                height = ScreenUtils.getRealScreenHeight(requireActivity())
            }

            // Tall-screen test: 1080x2400 gives 2.22, which passes, while 1080x1920 gives 1.78,
            // which does not.
            val isHighDevicesRank: Boolean = height.toFloat() / width > 2.1f

            val remainingHeight = height - photo.measuredHeight - z
            if (remainingHeight > titleHeight && android.os.Build.VERSION.SDK_INT > 27 && isHighDevicesRank){ //刘海屏
                // The space beyond the title is cut into 47 parts, 9 above the title (after the
                // status bar) and 13 between title and frame; for example, 700 px remaining with a
                // 150 px title gives parts of about 11.7 px.
                val availableTopMargin = (remainingHeight - titleHeight.toInt()) / 47
                val recyclerView: View? = findViewById<View>(R.id.camera_title)
                recyclerView?.visibility = View.VISIBLE
                if (DarkModeUtils.isEnabled && recyclerView != null) {
                    recyclerView.setBackgroundResource(R.mipmap.camera_whole_title)
                }
                var recyclerLayoutParams: ConstraintLayout.LayoutParams? = null
                val params = recyclerView?.layoutParams

                if (params is ConstraintLayout.LayoutParams) {
                    recyclerLayoutParams = params
                }

                if (recyclerLayoutParams != null) {
                    val topMargin = statusHeight + availableTopMargin * 9
                    recyclerLayoutParams.topMargin = topMargin.toInt()
                }

                recyclerView?.layoutParams = recyclerLayoutParams

                layoutParams.topToBottom = R.id.camera_title
                layoutParams.topMargin = (availableTopMargin * 13).toInt()
            } else {
                // Without room for the title bar, the frame gets 22.5/27.5 of the remaining height
                // as top margin, for example 450 px out of 550 px.
                layoutParams.topMargin = ((remainingHeight / 27.5f) * 22.5f).toInt()
            }
            photo.layoutParams = layoutParams
        }
    }

    /**
     * Does nothing; refreshViewfinder calls this overload, so resetting the viewfinder never moves
     * frameIv.
     */
    override fun onZoomChanged(z: Float, hasDelta: Boolean) {
    }

    /**
     * The wheel and the base class's touch handling are switched together, so a disabled state
     * blocks both zoom and tap focus.
     */
    override fun onEnabledChanged(enabled: Boolean) {
        camera_wheel?.isEnabled = enabled
        touchEnabled = enabled
    }

    override fun onTouchReleased() {}

    /**
     * Taps outside the computed viewfinder area are refused; before updateFocusRect runs, the
     * rectangle is empty and every tap is refused.
     */
    override fun canFocusAt(x: Float, y: Float): Boolean {
        return focusRect.contains(x, y)
    }

    /**
     * Returns true only when a film is loaded and its album style is STYLE_XPAN.
     */
    override fun isCaptureAllowed(): Boolean {
        return currentFilm?.albumStyle == AlbumStyle.STYLE_XPAN
    }

    override fun onCameraOpened() {
        resetCover()
    }

    /**
     * A facing switch first puts zoom back to 1.0X and dims the frame, then picks the switch icon
     * by facing and skin; other facing values leave the icon unchanged.
     */
    override fun onFacingChanged() {
        updateWheelAndAlpha()
        resetZoomText()
        when (facing) {
            FacingMode.FACING_BACK -> //后置
                if (FilmUtil.isTear(initFilmTip)) {
                    switch_iv.setImageResource(R.drawable.iv_tear_camera_switch_off)
                } else {
                    switch_iv.setImageResource(R.drawable.iv_camera_switch_off)
                }
            FacingMode.FACING_FRONT -> //前置
                if (FilmUtil.isTear(initFilmTip)) {
                    switch_iv.setImageResource(R.drawable.iv_tear_camera_switch_on)
                } else {
                    switch_iv.setImageResource(R.drawable.iv_camera_switch_on)
                }
            else -> {
            }
        }
    }

    /**
     * Zoom 0 is the unzoomed state that the text shows as 1.0X; clearing wheelOffset makes the
     * next wheel gesture start from the origin.
     */
    private fun resetZoomText() {
        zoom = 0f
        wheelOffset = 0f
        zoomText?.text = "1.0X"
        camera_wheel?.reset()
    }

    /**
     * Only FLASH_ON and FLASH_OFF change the state icon; any other mode keeps the current one.
     */
    override fun onFlashChanged() {
        when (flashMode) {
            FlashMode.FLASH_ON ->
                if (FilmUtil.isTear(initFilmTip)) {
                    ivFlashState.setImageResource(R.drawable.iv_tear_flash_state_on)
                } else {
                    ivFlashState.setImageResource(R.drawable.iv_flash_state_on)
                }
            FlashMode.FLASH_OFF ->  //关闭
                if (FilmUtil.isTear(initFilmTip)) {
                    ivFlashState.setImageResource(R.drawable.iv_tear_flash_state_off)
                } else {
                    ivFlashState.setImageResource(R.drawable.iv_flash_state_off)
                }
            else -> {
            }
        }
    }

    /**
     * Converts the tap into a 0..1 fraction of viewfinder_cover; for example, x = 540 with left 40
     * and width 1000 gives 0.5. If the cover is missing, left falls back to 0 and width to 1, so
     * the raw coordinate passes through. For the TSE50 skin, the new center goes both into a copy
     * of the params for the live filter and into the view model, so later applyFilter calls keep
     * it.
     */
    override fun focusAt(x: Float, y: Float) {
        showFocusAt(x, y)
        focusX = (x - (viewfinder_cover?.getLeft() ?: 0)) / (viewfinder_cover?.getMeasuredWidth() ?: 1)
        focusY = (y - (viewfinder_cover?.getTop() ?: 0)) / (viewfinder_cover?.getMeasuredHeight() ?: 1)
        cameraViewModel?.angle?.degree
        val skin = filmParams
        if (skin != null && skin.id == FilmCameraSkinStyle.STYLE_TSE50.ordinal) {
            val map = cameraViewModel?.params?.clone() as HashMap<String, String>
            map[Tse50FilmRenderHelper.centerXKey] = focusX.toString()
            map[Tse50FilmRenderHelper.centerYKey] = focusY.toString()
            finderViewController?.showLiveFilter(map)
            cameraViewModel?.putParam(Tse50FilmRenderHelper.centerXKey, focusX.toString())
            cameraViewModel?.putParam(
                Tse50FilmRenderHelper.centerYKey,
                focusY.toString()
            )
        }
    }

    override fun onPictureSizesReady() {
        openCameraCover()
    }

    /**
     * The cover goes back first; the rebuild is posted 300 ms later on cameraFocusView, so nothing
     * is rebuilt when that view is null.
     */
    override fun resetZoom() {
        resetCover()
        cameraFocusView?.postDelayed({
            resetAndRefresh()
        }, 300)
    }

    /**
     * Stored inverted: turning auto lock on clears FeatureFlags.muted.
     */
    fun setAutoLock(autoLock: Boolean) {
        FeatureFlags.muted = !autoLock
    }

    /**
     * Stored inverted in FeatureFlags.hidden; onClick disables the button this way before
     * switching cameras.
     */
    fun setCameraSwitchEnabled(enabled: Boolean) {
        FeatureFlags.hidden = !enabled
        cameraSwitchIv?.isEnabled = enabled
    }

    override fun onInitListener() {
        super.onInitListener()
        // The animator listeners are attached once here; attaching them again would fire every
        // callback twice.
        setupGalleryAnimator()
    }

    /**
     * Applies one of two resource sets according to initFilmTip. Both use a 3:4 frame whose height
     * follows from a width given in raw pixels, for example 794 px wide gives about 1059 px tall.
     * The polaroid set shows the flash effect and hides the right-side decorations, and the tear
     * set does the reverse.
     */
    override fun onInitData(savedInstanceState: Bundle?) {
        super.onInitData(savedInstanceState)
        val frameLayout = frameIv.layoutParams as ConstraintLayout.LayoutParams
        val layoutParams = ivRainbowPic.layoutParams as ConstraintLayout.LayoutParams

        if (FilmUtil.isPolaroid(initFilmTip)) {
            frameLayout.width = 794
            frameLayout.dimensionRatio = "H,3:4"
            frameLayout.topMargin = ScreenUtils.dpToPx(17.5f).toInt()
            frameIv.layoutParams = frameLayout
            frameIv.setBackgroundResource(R.drawable.polaroid_view_finder_frame)

            ivPicOut.setBackgroundResource(R.drawable.iv_pic_render_out)
            ivTakePic.setBackgroundResource(R.drawable.camera_take_pic_selector)
            setTakePicMarginTop(27.0f)
            ivSettings.setBackgroundResource(R.drawable.camera_setting_selector)
            ivStore.setBackgroundResource(R.drawable.camera_store_selector)
            ivBgControl.setBackgroundResource(R.drawable.bg_polaroid_camera_control)
            ivCameraControlMask.setBackgroundResource(R.drawable.iv_polaroid_camera_mask)
            cameraSwitchIv.setBackgroundResource(R.drawable.camera_polaroid_switch_selector)
            cameraFlashIv.setBackgroundResource(R.drawable.camera_polaroid_flash_selector)
            switch_iv.setImageResource(R.drawable.iv_camera_switch_off)
            ivFlashState.setImageResource(R.drawable.iv_flash_state_off)
            mAlbumCover.setBackgroundResource(R.drawable.iv_polaroid_album_cover)

            layoutParams.topMargin = 0
            ivRainbowPic.layoutParams = layoutParams
            ivRainbowPic.setBackgroundResource(R.drawable.polaroid_rainbow_top)

            ivFlashEffect.visibility = View.VISIBLE
            ivRightTopDes.visibility = View.GONE
            ivRightBottomDes.visibility = View.GONE

        } else {
            frameLayout.width = 811
            frameLayout.dimensionRatio = "H,3:4"
            frameLayout.topMargin = ScreenUtils.dpToPx(4f).toInt()
            frameIv.layoutParams = frameLayout
            frameIv.setBackgroundResource(R.drawable.tear_view_finder_frame)


            ivPicOut.setBackgroundResource(R.drawable.iv_tear_pic_render_out)
            ivTakePic.setBackgroundResource(R.drawable.camera_tear_take_pic_selector)
            setTakePicMarginTop(0.0f)
            ivSettings.setBackgroundResource(R.drawable.camera_tear_setting_selector)
            ivStore.setBackgroundResource(R.drawable.camera_tear_store_selector)
            ivBgControl.setBackgroundResource(R.drawable.bg_tear_camera_control)
            ivCameraControlMask.setBackgroundResource(R.drawable.iv_tear_camera_mask)
            cameraSwitchIv.setBackgroundResource(R.drawable.camera_tear_switch_selector)
            cameraFlashIv.setBackgroundResource(R.drawable.camera_tear_flash_selector)
            ivFlashState.setImageResource(R.drawable.iv_tear_flash_state_off)
            switch_iv.setImageResource(R.drawable.iv_tear_camera_switch_off)
            mAlbumCover.setBackgroundResource(R.drawable.camera_tear_album_cover_selector)

            layoutParams.topMargin = ScreenUtils.dpToPx(16f).toInt()
            ivRainbowPic.layoutParams = layoutParams
            ivRainbowPic.setBackgroundResource(R.drawable.iv_tear_top_camera)

            ivFlashEffect.visibility = View.GONE
            ivRightTopDes.visibility = View.VISIBLE
            ivRightBottomDes.visibility = View.VISIBLE

        }

        frameIv?.let {
            val vto = it.viewTreeObserver
            // The listener is attached to the view tree observer, so FrameLayoutReadyListener
            // receives frameIv and this fragment once a layout pass has happened.
            vto.addOnGlobalLayoutListener(FrameLayoutReadyListener(it, this))
        }

        tvIso.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        dataIsoValueIv.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        // Both ISO texts use the same 24 dp glow; tvIso offsets it by 8 px in each direction,
        // while dataIsoValueIv keeps it centered.
        val textShadowRadius = ScreenUtils.dpToPx(24f).toFloat()
        tvIso.setShadowLayer(textShadowRadius, 8f,8f,Color.parseColor("#E58721"))
        dataIsoValueIv.setShadowLayer(textShadowRadius, 0f,0f,Color.parseColor("#E58721"))

        // The loading indicator starts hidden.
        setGalleryLoading(false)
        // Tapping the picture-out animation opens the album, the same as tapping the album
        // container.
        ivPicOutAnim.setOnClickListener {
            openAlbum()
        }
    }

    override fun onClick(view: View?) {
        // Switch and flash act only while FeatureFlags.isActive is set, and only after the suspend
        // camera-permission request returns true; a missing CommonService gives null, which does
        // nothing.
        when (view?.id) {
            R.id.cameraSwitchIv -> {
                if (FeatureFlags.isActive) {
                    lifecycleScope.launch {
                        var hasCameraPermission = Axis.getService(CommonService::class.java)?.requireCameraAsync(requireActivity())
                        if (hasCameraPermission == true) {
                            // The switch button is disabled before switching, so a second tap
                            // can't start another switch meanwhile.
                            setCameraSwitchEnabled(false)
                            switchCamera()
                        }
                    }
                }
            }
            R.id.cameraFlashIv -> {
                if (FeatureFlags.isActive) {
                    lifecycleScope.launch {
                        var hasFlashPermission = Axis.getService(CommonService::class.java)?.requireCameraAsync(requireActivity())
                        if (hasFlashPermission == true ) {
                            toggleFlash()
                        }
                    }
                }
            }
            R.id.cameraSizeSwitchIv -> changeCameraSize()
        }
    }

    override fun onInitView() {
        super.onInitView()
        // Each colorType string from the view model goes both to the live filter and into the
        // stored params, so a later rebuild from params keeps the same color.
        cameraViewModel?.textData?.observe(this, Observer<String> { tip ->
            finderViewController?.showLiveFilter(hashMapOf("colorType" to tip))
            cameraViewModel?.putParam("colorType", tip)
        })

        readMaxDigitalZoom()

        ivSettings.setOnClickListener {
            Axis.getService(SettingService::class.java)?.let {
                it.toSetting(requireContext())
            }
        }

        ivStore.setOnClickListener {
            Axis.getService(StoreService::class.java)?.let {
                it.toStore(requireContext())
            }
        }

        mAlbumContainer.setOnClickListener {
            openAlbum()
        }

        ivTakePic.setOnClickListener {
            takePicAction()
        }

        cameraSwitchIv?.setOnClickListener(this)
        cameraFlashIv?.setOnClickListener(this)

        camera_wheel?.setListener(object : PolaroidWheel.WheelListener {
            // The label shows percent/10 + 1, so percent 5 reads 1.5X, and the phone vibrates only
            // when the label text actually changes.
            override fun onWheelScroll(scrollX: Float, scrollY: Float, percent: Int) {
                zoomLayoutParams?.apply {
                    if ((zoomContainer?.alpha ?: dimAlpha) == dimAlpha) {
                        zoomContainer?.alpha = fullAlpha
                    }
                    val newText = "${(percent / 10f) + 1}X"
                    if (newText != zoomText?.text?.toString()) {
                        zoomText?.text = newText
                        VibrateUtils.getInstance().vibrate(VibrateUtils.VibrateType.VibrateTiny)
                    }
                    // While scrolling down with the frame at full size, the scroll maps to zoom
                    // (half the travel gives 0.1) and the position is kept in wheelOffset.
                    // Otherwise the frame shrinks by the distance moved since wheelOffset: half
                    // the travel removes one sixth of maxWidth.
                    if (scrollY > 0 && this.width >= maxWidth && this.height >= maxHeight) {
                        zoom = (scrollX / wheelMaxTranslate) * 0.2f
                        wheelOffset = scrollX
                    } else {
                        val moved = scrollX - wheelOffset
                        val newWidth = maxWidth - (wheelStepX * moved / wheelMaxTranslate).toInt()
                        val newHeight = maxHeight - (wheelStepY * moved / wheelMaxTranslate).toInt()
                        applyZoomSize(newWidth, newHeight)
                    }
                }
            }

            // A new press cancels any queued frame reset and forgets the previous fling target.
            override fun onWheelPress() {
                pendingScroll = -1f
                camera_wheel?.removeCallbacks(wheelResetTask)
                zoomText?.animateAlphaWithListener(fullAlpha)
            }

            // The reset runs 100 ms after release; pendingScroll is set right after posting, and
            // the task reads it only when it runs.
            override fun onWheelRelease(x: Float, v: Int) {
                wheelOffset = x
                camera_wheel?.postDelayed(wheelResetTask, 100)
                pendingScroll = v * 0.02f
            }
        })
        observeViewModel()
    }

    /**
     * After the camera permission is granted, this sets FeatureFlags.muted via setAutoLock(false)
     * and toggles crop mode through resetZoom and resetAndRefresh.
     */
    private fun changeCameraSize() {
        if (FeatureFlags.isActive) {
            lifecycleScope.launch {
                var hasPermission = Axis.getService(CommonService::class.java)?.requireCameraAsync(requireActivity())
                if (hasPermission == true) {
                    setAutoLock(false)
                    resetZoom()
                }
            }
        }
    }

    /**
     * Each call flips loadingData, which marks crop mode for double-size films. The value before
     * the flip picks the output ratio: coming out of crop mode restores the film's cropRatio, and
     * going in picks 2:3 for a 1:1 film or 1:1 for any other film. loadingData is written before
     * refreshLayouts, so resolveFrame already sees the new mode.
     */
    private fun resetAndRefresh() {
        if (hostActivity == null || isDetached) {
            return
        }
        updateWheelAndAlpha()
        resetZoomText()
        val film = cameraViewModel?.filmPhotoData?.value?.film
        val state = cameraViewModel?.loadingData?.value ?: false
        cameraViewModel?.loadingData?.value = !state
        if (state) {
            film?.outPutCropRatio = film?.cropRatio
        } else {
            film?.outPutCropRatio =
                if (film?.cropRatio == CropRatio.RATIO_1_1) CropRatio.RATIO_2_3 else CropRatio.RATIO_1_1
        }
        resetFinderViewParams()
        applyFilmConfig(filmParams)
        if (!filmReady) {
            openCameraCover()
        }
        updateZoomTexts()
        refreshLayouts()
        applyFilter(cameraViewModel?.filmPhotoData?.value?.film)
    }

    /**
     * The viewfinder size sets maxWidth and maxHeight; the wheel visibility and the focus
     * rectangle are then updated for the same frame.
     */
    internal fun refreshLayouts() {
        updateViewfinderSize()
        updateWheelVisibility()
        updateFocusRect()
    }

    private fun updateWheelAndAlpha() {
        camera_wheel?.updateCurState()
        zoomContainer?.alpha = dimAlpha
    }

    /**
     * Sizes the zoom frame from the measured cover for each frame type. FRAME_120 is square and
     * takes both sides from the width. FRAME_IMAX67 derives its height from the width through
     * RATIO_6_7, and FRAME_XPAN uses wide side padding. The wheel steps are then set to one third
     * of each side.
     */
    private fun updateViewfinderSize() {
        val viewfinder_cover = viewfinder_cover
        if (viewfinder_cover != null) {
            when (resolveFrame()) {
                Frame.FRAME_135 -> {
                    val padding = ScreenUtils.dpToPx(20f).toInt()
                    maxWidth = viewfinder_cover.measuredWidth - padding
                    maxHeight = viewfinder_cover.measuredHeight - padding
                }
                Frame.FRAME_120 -> {
                    val padding = ScreenUtils.dpToPx(30f).toInt()
                    maxWidth = viewfinder_cover.measuredWidth - padding
                    maxHeight = viewfinder_cover.measuredWidth - padding
                }
                Frame.FRAME_IMAX67 -> {
                    val horizontalPadding = ScreenUtils.dpToPx(32f).toInt()
                    maxWidth = viewfinder_cover.measuredWidth - horizontalPadding
                    maxHeight = (maxWidth / CropRatio.RATIO_6_7.value).toInt()
                }
                Frame.FRAME_XPAN -> {
                    val horizontalPadding = ScreenUtils.dpToPx(160f).toInt()
                    val verticalPadding = ScreenUtils.dpToPx(54f).toInt()
                    maxWidth = viewfinder_cover.measuredWidth - horizontalPadding
                    maxHeight = viewfinder_cover.measuredHeight - verticalPadding
                }
            }

            zoomLayoutParams = zoomContainer?.layoutParams
            applyZoomSize(maxWidth, maxHeight)
            wheelMaxTranslate = camera_wheel?.getMaxTranslateY() ?: 0f
            wheelStepX = (maxWidth / 3).toFloat()
            wheelStepY = (maxHeight / 3).toFloat()
            zoomContainer?.alpha = dimAlpha
        }
    }

    private fun updateFocusRect() {
        focusRect.setEmpty()
        // When the cover or the skin is missing, the rectangle stays empty and every focus tap is
        // refused.
        val viewfinder_cover = viewfinder_cover ?: return
        if (filmParams == null) {
            return
        }
        // The final rectangle adds the offsets of cameraView and of the cover inside it to the
        // frame area, plus insetPx on the leading edges.
        val cameraView = cameraView
        val i = cameraView?.getLeft() ?: 0
        val i2 = cameraView?.getTop() ?: 0

        val left: Float
        val top: Float
        val right: Float
        val bottom: Float
        val left2 = viewfinder_cover.getLeft()
        val top2 = viewfinder_cover.getTop()
        when (resolveFrame()) {
            Frame.FRAME_135 -> {
                left = 0f
                top = 0f
                right = viewfinder_cover.getWidth().toFloat()
                bottom = viewfinder_cover.getHeight().toFloat()
            }
            // Square area centered vertically: a 1000x1200 cover with a 30 px margin gives a 940
            // px side and top = (1200 - 940) / 2 = 130.
            Frame.FRAME_120 -> {
                left = ScreenUtils.dpToPx(10f).toFloat()
                right = (viewfinder_cover.getWidth() - (left * 2))
                top = (viewfinder_cover.getHeight() - right) / 2
                bottom = right
            }
            // Area as wide as the cover minus the side margins, with a height set by the 6:7 ratio
            // and centered vertically.
            Frame.FRAME_IMAX67 -> {
                val ratio = CropRatio.RATIO_6_7.value
                left = ScreenUtils.dpToPx(10f).toFloat()
                right = (viewfinder_cover.getWidth() - (left * 2))
                bottom = (right / ratio)
                top = (viewfinder_cover.getHeight() - bottom) / 2
            }
            Frame.FRAME_XPAN -> {
                left = ScreenUtils.dpToPx(60f).toFloat()
                top = ScreenUtils.dpToPx(19f).toFloat()
                right = (viewfinder_cover.getWidth() - (left * 2))
                bottom = (viewfinder_cover.getHeight() - (top * 2))
            }
        }

        val rectLeft = left + insetPx + i + left2
        val rectTop = top + insetPx + i2 + top2
        // Here right and bottom hold the area's width and height, not coordinates; adding them to
        // the start point, minus insetPx, gives a box inset by 2 dp at the top-left only.
        focusRect.set(
            rectLeft,
            rectTop,
            (right + rectLeft - insetPx),
            (bottom + rectTop - insetPx)
        )
    }

    /**
     * Waits until the fragment is resumed, then builds a controller for currentFilm. The current
     * controller is replaced only when the new one's view type differs: the old focus view is
     * hidden, and the new one gets the resolved frame and is prepared. When the type is the same,
     * the existing controller stays.
     */
    private fun resetFinderViewParams() {
        lifecycleScope.launchWhenResumed {
            val photoBean = currentFilm
            if (photoBean != null) {
                val controller = FinderViewFactory.obtainController(
                    photoBean,
                    viewfinder_cover,
                    cameraView,
                    ResetFinderViewParamsListener(this@PolaroidFragment)
                )

                val viewType = controller.getFinderViewType()
                if (viewType != finderViewController?.getFinderViewType()) {
                    finderViewController?.hideFocusView()
                    finderViewController = controller
                    finderViewController?.updateFrame(resolveFrame())
                    finderViewController?.onPrepare()
                    finderViewController?.clearTipState()
                }

            }
        }
    }

    /**
     * Payloads on K_FILM_BOX_STATUS that are not Boolean are ignored.
     */
    private fun observeViewModel() {
        disposables.add(
            RxBus.getInstance().getObservable("K_FILM_BOX_STATUS")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { ready ->
                    if (ready is Boolean) {
                        filmReady = ready
                    }
                }
        )
        // Crop mode is mirrored into hadCameraSizeChange on both the view model's film and
        // currentFilm, and the controller shows or hides its capture view to match.
        cameraViewModel?.loadingData?.observe(this, Observer<Boolean> { notify ->
            val filmInfo = cameraViewModel?.filmPhotoData?.value?.film
            filmInfo?.hadCameraSizeChange = notify
            currentFilm?.hadCameraSizeChange = notify
            finderViewController?.controlTakePicView(notify)
        })
        cameraViewModel?.filmPhotoData?.observe(this, Observer { model -> applyFilmModel(model) })
    }

    override fun onPause() {
        super.onPause()
        finderViewController?.pauseFocus()
    }

    /**
     * Applies a film update in order: controller reset, photo bean, crop ratio, then the skin. The
     * first film ever applies its skin config at once and schedules a layout pass. A different
     * film resets exposure and crop mode, and also the zoom for fimoCenturia100 and fimoTSE50. A
     * change into or out of an XPAN film also restores the cover and rebuilds the layouts.
     * filmParams and currentFilm are stored before the layout calls, because resolveFrame and
     * updateFocusRect read them.
     */
    private fun applyFilmModel(model: FilmPhotoBean) {
        if (finderViewController?.supportsFrame() == true) {
            finderViewController?.reset()
        }
        val film = model.film ?: return
        setFilmPhotoBean(model)
        cameraViewModel?.indexData?.postValue(film.doubleSize)
        isXpan = film.albumStyle === AlbumStyle.STYLE_XPAN

        val isSameFilm = currentFilm == film
        // A full reset is needed when the film changes and either the old film or the new one uses
        // the XPAN album style.
        val needFullReset = !isSameFilm && (currentFilm?.albumStyle === AlbumStyle.STYLE_XPAN || isXpan)
        applyCropRatio(film)
        val nextSkin = CameraSkinFactory.createSkin(film)
        var needResetUi = false
        if (filmParams == null) {
            applyFilmConfig(nextSkin)
            needResetUi = true
        } else {
            nextSkin.id
            filmParams!!.id
        }

        if (currentFilm != film) {
            refreshViewfinder()
            if (film.tip == "fimoCenturia100" || film.tip == "fimoTSE50") {
                resetZoomText()
            }
            cameraViewModel?.loadingData?.value = false
            finderViewController?.reset()
        } else {
            val photoData = cameraViewModel?.filmPhotoData?.value
            val photoBean = photoData?.film
            photoBean?.hadCameraSizeChange = cameraViewModel?.loadingData?.value
        }

        filmParams = nextSkin
        currentFilm = film

        if (needResetUi) {
            updateZoomTexts()
            refreshLayouts()
        }
        if (needFullReset) {
            resetCover()
            resetFinderViewParams()
            updateZoomTexts()
            refreshLayouts()
        } else {
            resetFinderViewParams()
        }
        // Every film update also starts a background download and unzip of that film's files.
        tryDownloadAndUnZipFilm(film)
    }

    /**
     * Asks for camera permission, and also for photo permission when saving locally or saving
     * originals; a refusal clears FeatureFlags.muted and stops. Film files missing on disk start a
     * download, or an error toast when no zip URL exists, and the tap ends there in both cases.
     * Only after the user-center check passes does the capture feedback start and
     * PhotoResultHandler get registered.
     */
    private fun takePicAction() {
        lifecycleScope.launch {
            var cannext = Axis.getService(CommonService::class.java)?.requireCameraAsync(requireActivity())
            if (cannext == false) {
                LogUtils.i("没有拍照权限，取消后续拍摄步骤")
                FeatureFlags.muted = false
                return@launch
            }
            if (AppPreferences.instance.isSaveLocal || AppPreferences.instance.isSaveOriginalPicture){
                cannext = Axis.getService(CommonService::class.java)?.requirePhotosAsync(requireActivity())
                if (cannext == false) {
                    LogUtils.i("没有相册权限，取消后续拍摄步骤，是否开启保存到本地：${AppPreferences.instance.isSaveLocal},是否开启保存原图: ${AppPreferences.instance.isSaveOriginalPicture}")
                    FeatureFlags.muted = false
                    return@launch
                }
            }
            if (FeatureFlags.isActive) {
                val filmPhotoBean = filmPhotoBean ?: return@launch
                val film = filmPhotoBean.film ?: return@launch
                if (!FilmZipManager.localFilmOfDirCheck(film)) {
                    if (!film.ofZipUrl.isBlank()) {
                        downloadFilm(film)
                    } else {
                        AppToast.error("Film error")
                        LogUtils.i("胶卷配置错误：tip:${film.tip}, ofZipUrl:${film.ofZipUrl}")
                    }
                    return@launch
                }

                // A missing UserCenterService also stops the capture, the same as a refused check.
                val isCanUseFilm = Axis.getService(UserCenterService::class.java)?.checkBeforeUsingFilm(requireActivity(),film) ?: return@launch
                if (!isCanUseFilm) {
                    return@launch
                }

                VibrateUtils.getInstance().vibrate(VibrateUtils.VibrateType.VibrateNormal)
                setGalleryLoading(true)
                if (FilmUtil.isPolaroid(cameraViewModel?.film?.tip)) {
                    flashWindowsAnim()
                }
                galleryAnimating = true
                setResultListener(PhotoResultHandler(this@PolaroidFragment))
                run {
                    finderViewController?.animateFocusOut(true)
                }
            }
        }
    }

    /**
     * With flash on, the effect view toggles six times at 150 ms: it is active at counts 6, 4 and
     * 2, so it blinks three times over 900 ms and ends inactive.
     */
    private fun flashWindowsAnim() {
        if (flashMode != FlashMode.FLASH_ON) {
            return
        }
        lifecycleScope.launch(Dispatchers.Main) {
            flashCount = 6
            while (flashCount > 0) {
                ivFlashEffect.isActivated = flashCount % 2 == 0
                delay(150)
                flashCount--
            }
        }
    }

    /**
     * Only double-size films in crop mode swap the viewfinder ratio: a 1:1 film shows 2:3, any
     * other film shows 1:1. All other cases use the film's own ratio.
     */
    private fun applyCropRatio(film: Film) {
        if (film.doubleSize == 1) {
            val flag = cameraViewModel?.loadingData?.value ?: false
            if (flag) {
                when (film.cropRatio) {
                    CropRatio.RATIO_1_1 -> {
                        viewfinderRatio = CameraViewfinderRatio.RATIO_2_3
                    }
                    else -> {
                        viewfinderRatio = CameraViewfinderRatio.RATIO_1_1
                    }
                }
            } else {
                viewfinderRatio = film.cameraViewfinderRatio
            }
        } else {
            viewfinderRatio = film.cameraViewfinderRatio
        }
    }

    /**
     * Without a film, focus is paused; otherwise the controller gets the map from
     * buildFilterParams, which can be null.
     */
    private fun applyFilter(filmConfig: Film?) {
        LogUtils.i("Control Realtime Filter Device Level: " + AppPreferences.instance.deviceLevel)
        val nextHashMap = buildFilterParams(filmConfig)
        if (filmConfig == null) {
            finderViewController?.pauseFocus()
        } else {
            finderViewController?.showLiveFilter(nextHashMap)
        }
    }

    /**
     * Copies the view model's params and adds the camera angle for TSE50 films, with "0" when
     * there is no angle. For Prism100 films it adds colorType, with "0" when there is no text. Any
     * other film, or missing params, gives null. Working on a copy keeps the view model's params
     * unchanged.
     */
    private fun buildFilterParams(filmConfig: Film?): HashMap<String, String>? {
        if (filmConfig == null) {
            return null
        }
        val viewModel = cameraViewModel ?: return null
        val params = viewModel.params
        if (params == null) {
            return null
        }
        if (filmConfig.isTse50Film) {
            val key = Tse50FilmRenderHelper.cameraAngleKey
            val nextHashMap = params.clone() as? HashMap<String, String> ?: return null
            var value = "0"
            cameraViewModel?.angle?.let {
                value = it.degree.toString()
            }
            nextHashMap.put(key, value)
            return nextHashMap
        } else if (filmConfig.isPrism100) {
            val nextHashMap = params.clone() as? HashMap<String, String> ?: return null
            val colorTip: String
            val tip = cameraViewModel?.text
            colorTip = tip ?: "0"
            nextHashMap.put("colorType", colorTip)
            return nextHashMap
        } else {
            return null
        }
    }

    /**
     * Does nothing unless the cover is open, so repeated calls animate focus in only once.
     */
    private fun resetCover() {
        if (coverReady) {
            return
        }
        coverReady = true
        finderViewController?.animateFocusIn()
    }

    /**
     * Centers the focus view on the tap and clamps it inside the cover's visible rectangle on
     * screen. At 90 or 270 degrees, width and height are swapped for the clamp, and the result is
     * moved left and down by half their difference; a 200x100 view at 90 degrees is clamped as
     * 100x200 and shifted by 50. A view not yet measured is left where it is.
     */
    private fun showFocusAt(x: Float, y: Float) {
        val view = cameraFocusView
        if (view != null) {
            val film = viewfinder_cover ?: return
            val rect = Rect()
            film.getGlobalVisibleRect(rect)

            if (view.measuredWidth == 0 || view.measuredHeight == 0) {
                return
            }
            val angle = cameraViewModel?.angle?.degree ?: 0f
            val rotated = angle == 90f || angle == 270f
            val newWidth = if (!rotated) view.measuredWidth else view.measuredHeight
            val newHeight = if (!rotated) view.measuredHeight else view.measuredWidth

            var translationX = x - newWidth / 2f
            var translationY = y - newHeight / 2f

            if (translationY + newHeight > rect.bottom) {
                translationY = (rect.bottom - newHeight).toFloat()
            } else if (translationY < rect.top) {
                translationY = rect.top.toFloat()
            }

            if (translationX + newWidth > rect.right) {
                translationX = (rect.right - newWidth).toFloat()
            } else if (translationX < rect.left) {
                translationX = rect.left.toFloat()
            }

            val finalOffsetX = if (!rotated) 0f else Math.abs(newWidth - newHeight) / 2f
            val finalOffsetY = if (!rotated) 0f else Math.abs(newWidth - newHeight).toFloat() / 2f

            translationX -= finalOffsetX
            translationY += finalOffsetY

            val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = translationY.toInt()
            layoutParams.leftMargin = translationX.toInt()
            view.layoutParams = layoutParams
            view.startFocusAnimation()
        }

        // Runs even when no focus view exists, so TSE50 taps always vibrate.
        val isTse50Film: Boolean = cameraViewModel?.film?.isTse50Film ?: false
        if (isTse50Film) {
            VibrateUtils.getInstance().vibrate(VibrateUtils.VibrateType.VibrateTiny)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
        disposables.clear()
        // The wheel task and the handler messages are removed before the fields they use are
        // nulled, so neither runs against cleared state.
        camera_wheel?.removeCallbacks(wheelResetTask)
        cameraViewModel = null
        currentFilm = null
        filmParams = null
        viewAnimator = null
        zoomContainer = null
        zoomText = null
        zoomLayoutParams = null
        handler.removeCallbacksAndMessages(null)
        finderViewController?.release()
        finderViewController = null
    }

    /**
     * Resets exposure on the fragment and on cameraView to 0, then calls the empty two-argument
     * zoom overload.
     */
    override fun refreshViewfinder() {
        exposure = 0f
        val cameraView = cameraView
        cameraView?.ev = 0f
        onZoomChanged(0f, false)
    }

    /**
     * Fades the loading indicator in or out over animDuration, which is 200 ms.
     */
    fun setGalleryLoading(show: Boolean) {
        val loadingView = mGalleryLoading
        if (show) {
            loadingView?.animateAlphaWithListener(duration = animDuration)
        } else {
            loadingView?.fadeOutAndHide(animDuration)
        }
    }

    /**
     * Blocked while AnimationManager is locked or there is no host. The film's tip is logged with
     * the event before the album opens, and nothing happens when there is no film.
     */
    private fun openAlbum() {
        if (!AnimationManager.getInstance().isUnlock()) {
            return
        }
        if (hostActivity == null) {
            return
        }

        LogUtils.i("点击进入相册页")

        val film = cameraViewModel?.film
        film?.let {
            val map = HashMap<String, String>()
            map["key1"] = it.tip
            map["key2"] = "Camera"
            StatisticsDispatcher.getInstance().logEventWithParams("20001", "1001", map)

            Axis.getService(AlbumService::class.java)?.let { service ->
                service.toAlbum(requireActivity(), it)
            }
        }
    }

    /**
     * The wheel is hidden only for fimoCenturia100 and shown for every other film.
     */
    private fun updateWheelVisibility() {
        camera_wheel?.let {
            it.visibility = if (currentFilm?.tip == "fimoCenturia100") {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
    }

    /**
     * Switches zoomContainer and zoomText between the normal and xpan widgets, copying the current
     * label across so the zoom level carries over. The matching widget becomes visible 300 ms
     * later. For fimoCenturia100 outside XPAN it returns early and keeps the previous pair.
     */
    private fun updateZoomTexts() {
        if (isXpan) {
            zoomContainer = camera_xpan_zoom
            var zoomTxt = ""
            camera_zoom_txt?.text?.let {
                zoomTxt = it.toString()
            }
            camera_xpan_zoom_txt?.text = zoomTxt

            zoomText = camera_xpan_zoom_txt

            camera_cover_container?.postDelayed({
                showXpanZoom()
            },300)

        } else {
            if (currentFilm?.tip == "fimoCenturia100") {
                return
            }
            zoomContainer = camera_zoom
            var zoomTxt = ""
            camera_xpan_zoom_txt?.text?.let {
                zoomTxt = it.toString()
            }
            camera_zoom_txt?.text = zoomTxt

            zoomText = camera_zoom_txt

            camera_cover_container?.postDelayed({
                showZoomView()
            },300)
        }
    }


    private fun showZoomView() {
        camera_zoom?.visibility = View.VISIBLE
        camera_xpan_zoom?.visibility = View.GONE
    }

    private fun showXpanZoom() {
        camera_zoom?.visibility = View.GONE
        camera_xpan_zoom?.visibility = View.VISIBLE
    }

    /**
     * Restores the saved preview URL, then sets up a 700 ms slide. At the start, the sound plays
     * and the animated view gets the preview, placed one full height above. The gallery meanwhile
     * shows the second photo's effect, or an empty URL with fewer than two photos. At the end, it
     * re-enables the muted flag state, marks the gallery ready, and reloads the gallery image from
     * the preview only when the network is connected. Finally it hides the moving view again.
     */
    private fun setupGalleryAnimator() {
        previewUrl = AppPreferences.instance.getString("K_CURRENT_FILM_PREVIEW", "")
        galleryAnimator.duration = 700
        galleryAnimator.addUpdateListener { onGalleryAnimUpdate(it) }
        galleryAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                FeatureFlags.muted = false
                galleryReady = true

                val albumBg = mGalleryImg
                if(albumBg != null) {
                    albumBg.context.let { it1 -> if(tv.athena.util.NetworkUtils.isConnected(it1)) {
                        ImageLoaderFactory.forView(albumBg)
                            .setUrl(previewUrl)
                            .placeholderRes(R.drawable.camera_film_list_bg)
                            .into(albumBg)
                    } }
                }
                mGalleryImgAnim?.visibility = View.INVISIBLE
                mGalleryImgAnim?.setTranslationY(-galleryHeight.toFloat())
                setGalleryLoading(false)
            }

            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                SoundManager.invokeIfSupported(R.raw.processfilm)

                val newSource = if ((filmPhotoBean?.photos?.size ?: 0) > 1) (filmPhotoBean?.photos?.get(1)?.effect ?: "") else ""

                val animView = mGalleryImgAnim
                if (animView != null) {
                    galleryHeight = animView.getMeasuredHeight()
                    ImageLoaderFactory.forView(animView)
                        .setUrl(previewUrl)
                        .into(animView)

                    animView.setVisibility(View.VISIBLE)
                    animView.setTranslationY(-galleryHeight.toFloat())
                }
                val gallery = mGalleryImg
                if (gallery != null) {
                    ImageLoaderFactory.forView(gallery)
                        .setUrl(newSource)
                        .into(gallery)

                    gallery.setTranslationY(0f)
                }
            }
        })
    }

    /**
     * Slides the animated view down: value 1 puts it one height above, 0.5 half a height above,
     * and 0 in place.
     */
    private fun onGalleryAnimUpdate(animation: ValueAnimator) {
        val value = animation.animatedValue as Float
        mGalleryImgAnim?.setTranslationY(-galleryHeight * value)
    }

    /**
     * Reads the largest digital zoom of camera id "1", only when that id exists, and caps it at
     * 10: 8 stays 8, 16 becomes 10.
     */
    private fun readMaxDigitalZoom() {
        val manager = hostActivity?.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        if (!manager.cameraIdList.contains("1")) {
            return
        }
        val characteristics =
            manager.getCameraCharacteristics("1")

        val maxZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM)!!.toFloat()
        maxDigitalZoom = maxZoom

        if (maxDigitalZoom > 10) {
            maxDigitalZoom = 10f
        }
    }

    /**
     * Skips detached or unadded fragments; the work is posted on clPicOutContainer, so it runs
     * later on the main thread and gets no progress listener.
     */
    private fun tryDownloadAndUnZipFilm(film: Film?) {
        if (film == null) {
            return
        }
        lifecycleScope.launch {
            if (!isDetached && isAdded) {
                clPicOutContainer.post {
                    FilmZipManager.downloadAndUnZip(film, null)
                }
            }
        }
    }

    /**
     * The loading dialog is shown only when CommonService exists; it goes to
     * DownloadDialogListener together with the download.
     */
    private fun downloadFilm(film: Film) {
        val service = Axis.getService(CommonService::class.java)
        var dialog: Dialog? = null
        service?.let {
            dialog = it.getLoadingDialog(requireActivity())
        }
        dialog?.show()
        FilmZipManager.downloadAndUnZip(film, DownloadDialogListener(dialog))
    }

    /**
     * Truncates toward zero to one decimal: -0.37 gives " -0.3", 0.05 and -0.05 both give "+0.0",
     * and 1.26 gives "+1.2".
     */
    private fun formatEv(exposure: Float): String {
        val rounded = (exposure * 10).toInt() / 10f
        return when {
            rounded < 0f -> " -" + (-rounded)
            rounded == 0f -> "+0.0"
            else -> "+$rounded"
        }
    }

    /**
     * Starts from the skin's frame, FRAME_135 when there is no skin or film. For a double-size
     * film in crop mode, FRAME_135 becomes FRAME_120 and every other frame becomes FRAME_135.
     */
    private fun resolveFrame(): Frame {
        val film = cameraViewModel?.filmPhotoData?.value?.film ?: return Frame.FRAME_135
        var frame = filmParams?.frame ?: Frame.FRAME_135
        if (film.doubleSize == 1) {
            val flag = cameraViewModel?.loadingData?.value ?: false
            if (flag) {
                frame = when (frame) {
                    Frame.FRAME_135 -> Frame.FRAME_120
                    else -> Frame.FRAME_135
                }
            }
        }
        return frame
    }

    /**
     * Caps the size at the maximums but sets no lower bound; it has no effect until
     * updateViewfinderSize has captured zoomLayoutParams.
     */
    private fun applyZoomSize(width: Int, height: Int) {
        var newWidth = width
        if (newWidth > maxWidth) {
            newWidth = maxWidth
        }
        var newHeight = height
        if (newHeight > maxHeight) {
            newHeight = maxHeight
        }
        zoomLayoutParams?.let {
            it.width = newWidth
            it.height = newHeight
            zoomContainer?.layoutParams = it
        }
    }

    private fun setFilmPhotoBean(filmPhotoBean: FilmPhotoBean) {
        this.filmPhotoBean = filmPhotoBean
        refreshPreview()
    }

    /**
     * The preview is the first photo's effect, or an empty string when there are no photos. A null
     * bean also resets the saved photo count to 0. The gallery image is then refreshed and the
     * loading indicator hidden.
     */
    private fun refreshPreview() {
        val bean = this.filmPhotoBean
        if (bean != null) {
            val partialOfList: String? = if (!bean.photos.isNullOrEmpty()) {
                bean.photos?.get(0)?.effect
            } else {
                ""
            }
            previewUrl = partialOfList
            AppPreferences.instance.putString("K_CURRENT_FILM_PREVIEW", partialOfList ?: "")
        } else {
            previewUrl = ""
            AppPreferences.instance.putString("K_CURRENT_FILM_PREVIEW", "")
            AppPreferences.instance.putInt("K_CURRENT_FILM_COUNT", 0)
        }

        updateGalleryImage()
        setGalleryLoading(false)
    }

    /**
     * Needs FeatureFlags.enabled, the cover in place and camera permission. It then marks the
     * cover open and animates focus out 800 ms later, dropping earlier posts so only the latest
     * runs.
     */
    fun openCameraCover() {
        if (!FeatureFlags.enabled) {
            return
        }
        if (!coverReady) {
            return
        }
        lifecycleScope.launch {
            var nextWork = Axis.getService(CommonService::class.java)?.requireCameraAsync(requireActivity())
            if (nextWork == true) {
                coverReady = false
                handler.removeCallbacksAndMessages(null)
                handler.postDelayed({
                    finderViewController?.animateFocusOut(true)
                }, 800)
            }
        }
    }

    /**
     * When FeatureFlags.paused is set, it starts the slide animation at most once until the
     * previous one has ended. Otherwise it plays the drop-in animation and loads the preview
     * straight into the gallery. Without a photo list, nothing happens.
     */
    private fun updateGalleryImage() {
        val galleryImg = mGalleryImg ?: return
        val filmBox = filmPhotoBean ?: return
        val photos = filmBox.photos ?: return
        if (FeatureFlags.paused) {
            if (!galleryReady) {
                return
            }
            galleryReady = false
            photoCount = photos.size
            galleryAnimator.start()
        } else {

            doToastPicAnim(previewUrl)
            ImageLoaderFactory.forView(galleryImg)
                .setUrl(previewUrl)
                .into(galleryImg)
        }
    }

    /**
     * Loads the preview into ivPicOutAnim and drops it from 364 dp above to its place over 800 ms,
     * easing in and out; focus animates out when the drop starts.
     */
    private fun doToastPicAnim(previewUrl: String?) {
        if(!galleryAnimating) { return }
        if(previewUrl == null) { return }

        val mGalleryImgView = mGalleryImg
        val ivPicOutAnimView = ivPicOutAnim

        ImageLoaderFactory.forView(mGalleryImgView)
            .setUrl(previewUrl)
            .into(ivPicOutAnimView)

        val galleryImgMoveAnimator = ObjectAnimator.ofFloat(ivPicOutAnimView, "translationY", -ScreenUtils.dpToPx(364f).toFloat(), 0f)
        galleryImgMoveAnimator.interpolator = AccelerateDecelerateInterpolator()
        galleryImgMoveAnimator.setDuration(800L)
        galleryImgMoveAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {
                lifecycleScope.launch(Dispatchers.Main) {
                    finderViewController?.animateFocusOut(true)
                }
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
            }

            override fun onAnimationRepeat(animation: Animator?) {
            }
        })
        galleryImgMoveAnimator.start()
    }

    /**
     * Copies the skin's focus drawable and alpha values and publishes the film's doubleSize. TSE50
     * skins hide the wheel and set a 2000 ms focus wait. Other skins reset the focus view, show
     * the wheel and load tear or polaroid wheel drawables, whose returned travel becomes
     * wheelMaxTranslate. The final call applies the new dimAlpha at once.
     */
    private fun applyFilmConfig(skin: CameraSkin?) {
        if (skin != null) {
            cameraFocusView?.setFocusResId(skin.focusResId)
            dimAlpha = skin.dimAlpha
            fullAlpha = skin.fullAlpha
            cameraViewModel?.indexData?.let {
                val film: Film? = cameraViewModel?.filmPhotoData?.value?.film
                it.value = film?.doubleSize
            }
            if (skin.id == FilmCameraSkinStyle.STYLE_TSE50.ordinal) {
                camera_wheel?.fadeOutAndHide()
                cameraFocusView?.waitDuration = 2000L
            } else {
                cameraFocusView?.reset()
                camera_wheel?.animateAlphaWithListener(1f)
                if (FilmUtil.isTear(initFilmTip)) {
                    val builder = PolaroidWheel.Builder.createAlternate()
                    wheelMaxTranslate = camera_wheel?.setRes(
                        R.drawable.bg_tear_whell_scroll,
                        R.drawable.iv_tear_whell_scroll,
                        0,
                        0,
                        R.drawable.tear_scroll_over,
                        builder
                    ) ?: 0f
                } else {
                    val builder = PolaroidWheel.Builder.createDefault()
                    wheelMaxTranslate = camera_wheel?.setRes(
                        R.drawable.bg_polaroid_whell_scroll,
                        R.drawable.iv_polaroid_whell_scroll,
                        0,
                        0,
                        R.drawable.polaroid_scroll_over,
                        builder
                    ) ?: 0f
                }

            }
            updateWheelAndAlpha()
        }
    }

    /**
     * Converts the dp value to pixels and changes only the top margin, keeping the other three.
     */
    private fun setTakePicMarginTop(marginTopDp: Float) {
        val lp = ivTakePic.layoutParams as ConstraintLayout.LayoutParams
        val topMargin = ScreenUtils.dpToPx(marginTopDp).toInt()

        lp.setMargins(
            lp.leftMargin,
            topMargin,
            lp.rightMargin,
            lp.bottomMargin
        )
        ivTakePic.layoutParams = lp
        ivTakePic.requestLayout()
    }

    companion object {
        const val SHORT_ANIM_DURATION = 200L
        const val MEDIUM_ANIM_DURATION = 250L

        /**
         * insetPx is the 2 dp inset used by updateFocusRect; animDuration is the 200 ms fade used
         * by setGalleryLoading.
         */
        private val insetPx = ScreenUtils.dpToPx(2f).toInt()
        private val animDuration = 200L
    }

}
