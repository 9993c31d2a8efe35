/*
 * Drives a camera screen that reskins itself for whichever film the activity-scoped
 * CameraViewModel publishes, choosing a frame, crop ratio, viewfinder size and live filter
 * parameters for the current finder view controller. A film change is handled in a fixed order:
 * compare skins, optionally fade a shadow in, then replace the finder controller if its type
 * differs, apply the skin, refresh the zoom label, remeasure the viewfinder and push the filter. A
 * zoom wheel shrinks the zoom view while dragged, or sets camera zoom once the view is at full
 * size, and releasing it schedules an animation back to full size. The cover over the preview is
 * opened and closed through the cameraReady flag. Actions that touch the camera first ask a
 * service for camera permission, and orientation changes rotate the tool icons through a reusable
 * animator.
 */
package com.pririvia.camera.camera.ui

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.camera.R
import com.pririvia.camera.camera.model.CameraViewModel
import com.pririvia.camera.camera.util.Angle
import com.pririvia.camera.camera.widget.BaseCameraFragment
import com.pririvia.camera.camera.widget.CameraWheel
import com.pririvia.camera.camera.widget.EvView
import com.pririvia.camera.camera.widget.TipViewGroup
import com.pririvia.camera.camera.widget.TseEffectRollingView
import com.pririvia.camera.common.api.CommonService
import com.pririvia.camera.common.util.VibrateUtils
import com.pririvia.camera.common.widget.CameraFocusAnimatorView
import com.pririvia.camera.data.api.bean.AlbumStyle
import com.pririvia.camera.data.api.bean.CameraViewfinderRatio
import com.pririvia.camera.data.api.bean.CropRatio
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.FilmCameraSkinStyle
import com.pririvia.camera.data.api.bean.FilmPhotoBean
import com.pririvia.camera.data.api.bean.Frame
import com.pririvia.camera.renderpicture.api.RenderPictureService
import com.pririvia.camera.renderpicture.helper.Tse50FilmRenderHelper
import com.yy.android.ofcamerarender.ofcamera.controls.FacingMode
import com.yy.android.ofcamerarender.ofcamera.controls.FlashMode
import com.yy.android.ofcamerarender.ofcamera.widget.CameraView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import kotlinx.coroutines.launch
import app.camera.util.DeviceUtils
import app.device.animateAlphaWithListener as animateToAlpha
import app.device.fadeOutAndHide as hideWithFade
import app.camera.finder.FinderViewController
import app.camera.finder.FinderViewFactory
import app.camera.util2.DarkModeUtils
import app.camera.util2.FeatureFlags
import app.camera.skin.CameraSkin
import app.camera.skin.CameraSkinFactory
import app.camera.skin.setBackgroundOrHide
import app.camera.render.PreviewStateListener
import app.camera.util.RxBus
import app.camera.util.ScreenUtils
import app.camera.util.StatusBarHelper
import me.jessyan.autosize.utils.AutoSizeUtils
import tv.athena.core.axis.Axis
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.HashMap
import kotlin.math.abs

class CameraFragment : BaseCameraFragment(), View.OnClickListener, PreviewStateListener {

    /**
     * Last Boolean received on the film box status event; while true the shadow stays shown and
     * the camera cover is not reopened.
     */
    private var filmBoxStatus = false
    /**
     * Skin built for the current film; it stays null until the first film arrives, which is how
     * onFilmBeanChanged tells the first film from later ones.
     */
    private var filmConfig: CameraSkin? = null
    /**
     * Non-null only while a film swap's shadow fade runs, so onFilmBoxStatus leaves the shadow to
     * that animation's end listener instead of starting a second one.
     */
    private var shadowAnimator: ViewPropertyAnimator? = null

    /**
     * View that the wheel resizes as the viewfinder and fades between dimAlpha and maxAlpha;
     * updateZoomLabel points it at either the standard or the XPAN zoom view.
     */
    private var zoomView: ViewGroup? = null
    private var zoomText: TextView? = null

    /**
     * Full viewfinder size in pixels for the current frame, set by measureViewfinder;
     * setViewfinderSize clamps every requested size to these.
     */
    private var maxWidth = 0
    private var maxHeight = 0
    /**
     * One third of the full size, so dragging the wheel over its whole travel shrinks the view by
     * a third, e.g. a 900 px width drops to 600 px.
     */
    private var wheelStepX = 0f
    private var wheelStepY = 0f
    /**
     * Total wheel travel reported by the wheel; wheel positions are divided by it to get a
     * fraction of full travel.
     */
    private var wheelMaxTranslateY = 0f
    /**
     * Layout params of zoomView captured in measureViewfinder and reused for every resize; wheel
     * moves are ignored while it is null.
     */
    private var containerParams: ViewGroup.LayoutParams? = null

    /**
     * Wheel position saved at press end or while zooming at full size; the next shrink is measured
     * from here.
     */
    private var lastWheelValue = 0f

    /**
     * True when the current film's album style is XPAN; selects the XPAN zoom label in
     * updateZoomLabel.
     */
    private var xpanStyle = false

    /**
     * Angle last applied to the rotated icons, used as the start of the next rotation so a
     * cancelled animation resumes without a jump.
     */
    private var currentRotation = 0f

    private var maskView: View? = null

    /**
     * Shared with the host activity; it stays null when the host is not a FragmentActivity and is
     * cleared in onDestroy, which turns every viewModel?. call into a no-op.
     */
    private var viewModel: CameraViewModel? = null
    private var film: Film? = null
    private var disposables = CompositeDisposable()

    /**
     * True means the cover may be opened: openCameraCover clears it and closeCameraCover sets it
     * back, so opens and closes alternate and a repeated call of either does nothing.
     */
    private var cameraReady = true
    /**
     * Zoom view opacity when idle and while the wheel is in use; both are replaced from the skin
     * in applyFilmConfig.
     */
    private var dimAlpha = 0.45f
    private var maxAlpha = 1.0f

    /**
     * Target zoom for the release animation, -1 meaning none; onPressEnd sets it to type * 0.02,
     * e.g. type 5 gives 0.1, and onPressStart clears it back to -1.
     */
    private var pendingEv = -1f
    /**
     * Upper zoom bound read from the back camera by initMaxZoom and capped at 10.
     */
    private var maxZoom = 10.0f
    /**
     * Delays the cover reveal in openCameraCover; its queue is emptied before each new reveal and
     * in onDestroy.
     */
    private val handler = Handler()

    /**
     * Area, in the coordinates passed to canFocus, where a tap may focus; it is empty until
     * updateFocusRect fills it, so canFocus returns false until then.
     */
    private var focusRect = RectF()

    /**
     * Reused for every icon rotation; its values are replaced on each angle change and its
     * listener, duration and interpolator are set in onInitListener.
     */
    private val rotateAnimator = ValueAnimator.ofFloat(0.0f, 0.0f)
    private val evAlphaAnimator = ValueAnimator.ofFloat()

    /**
     * Looks up the view model from the activity so this fragment shares state with other screens
     * of the same activity; any other host leaves viewModel null.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context !is FragmentActivity) {
            return
        }
        viewModel = ViewModelProvider(context as ViewModelStoreOwner).get(CameraViewModel::class.java)
    }

    /**
     * Flash, facing and size actions run in a coroutine that first asks the common service for
     * camera access and only act when it answers true; a missing service does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cameraFlashIv -> {
                // Flash and facing taps are ignored unless FeatureFlags.isActive is set.
                if (!FeatureFlags.isActive) return
                lifecycleScope.launch {
                    val cameraService = Axis.getService(CommonService::class.java)
                    if (cameraService != null) {
                        if (cameraService.requireCameraAsync(requireActivity()) == true) {
                            toggleFlash()
                        }
                    }
                }
            }
            R.id.cameraSwitchIv -> {
                if (!FeatureFlags.isActive) return
                lifecycleScope.launch {
                    val cameraService = Axis.getService(CommonService::class.java)
                    if (cameraService != null) {
                        if (cameraService.requireCameraAsync(requireActivity()) == true) {
                            // The switch button is disabled before facing is toggled, so it cannot
                            // be tapped again while the switch is in progress.
                            setCameraSwitchEnabled(false)
                            toggleFacing()
                        }
                    }
                }
            }
            R.id.cameraSizeSwitchIv -> {
                changeCameraSize()
            }
            // Tapping the shadow posts a close request on the bus rather than hiding the shadow
            // directly; the shadow changes only when a film box status arrives through
            // observeViewModel.
            R.id.viewShadow -> {
                RxBus.getInstance().post("CAMERA_KEY_CLOSE_FILM_BOX", true)
            }
        }
    }

    /**
     * Wires observers and listeners once the view exists; the styleToolButtons calls use !! and
     * throw if the layout lacks any of the six tool views.
     */
    override fun onInitView() {
        super.onInitView()
        viewModel?.textData?.observe(this, Observer { onColorTypeChanged(it) })
        viewModel?.angleData?.observe(this, Observer { onAngleChanged(it) })
        view?.findViewById<View>(R.id.camera_flash_mask)?.setOnClickListener { onFlashMaskClick(it) }
        view?.findViewById<View>(R.id.camera_switch_mask)?.setOnClickListener { onSwitchMaskClick(it) }

        // Reads the camera zoom limit before any wheel input can arrive.
        initMaxZoom()

        styleToolButtons(
            view?.findViewById<ImageView>(R.id.cameraSwitchIv)!!,
            view?.findViewById<ImageView>(R.id.camera_switch_tools_bg_iv)!!
        )
        styleToolButtons(
            view?.findViewById<ImageView>(R.id.cameraFlashIv)!!,
            view?.findViewById<ImageView>(R.id.camera_flash_tools_bg_iv)!!
        )
        styleToolButtons(
            view?.findViewById<ImageView>(R.id.cameraSizeSwitchIv)!!,
            view?.findViewById<ImageView>(R.id.camera_size_switch_bg_iv)!!
        )

        view?.findViewById<View>(R.id.viewShadow)?.setOnClickListener(this)
        view?.findViewById<ImageView>(R.id.cameraSwitchIv)?.setOnClickListener(this)
        view?.findViewById<ImageView>(R.id.cameraSizeSwitchIv)?.setOnClickListener(this)
        view?.findViewById<ImageView>(R.id.cameraFlashIv)?.setOnClickListener(this)

        // Wheel drags either shrink zoomView or, once it is at full size and the drag is positive,
        // set camera zoom; release schedules resizeTask to grow the view back.
        view?.findViewById<CameraWheel>(R.id.camera_wheel)?.setListener(object : CameraWheel.WheelListener {
            override fun onWheelMoved(value: Float, percent: Float, duration: Int) {
                val params = containerParams ?: return
                // A missing zoomView reads as dimAlpha, so the idle check below passes and the
                // alpha call is skipped by the null-safe access.
                val zoomVisible = zoomView?.alpha ?: dimAlpha
                if (zoomVisible == dimAlpha) {
                    zoomView?.alpha = maxAlpha
                }
                // Label from the wheel's duration, e.g. 5 gives "1.5X" and 0 gives "1.0X"; the
                // tiny vibration fires only when the text actually changes.
                val zoomStr = "${duration / 10f + 1f}X"
                if (zoomStr != zoomText?.text?.toString()) {
                    zoomText?.text = zoomStr
                    VibrateUtils.vibrator.vibrate(VibrateUtils.VibrateType.VibrateTiny)
                }
                // At full size a positive drag becomes camera zoom instead of a resize, e.g. value
                // 50 over a travel of 250 gives zoom 0.04; lastWheelValue follows so a later
                // shrink starts from here.
                if (percent > 0 && params.width >= maxWidth && params.height >= maxHeight) {
                    zoom = value / wheelMaxTranslateY * 0.2f
                    lastWheelValue = value
                    return
                }
                // Otherwise the view shrinks by the drag since lastWheelValue, e.g. maxWidth 900,
                // step 300, deltaY 125, travel 250 gives width 750.
                val deltaY = value - lastWheelValue
                setViewfinderSize(
                    maxWidth - (wheelStepX * deltaY / wheelMaxTranslateY).toInt(),
                    maxHeight - (wheelStepY * deltaY / wheelMaxTranslateY).toInt()
                )
            }

            // A new press hides the EV group, drops any pending zoom target and cancels the
            // scheduled grow-back so it cannot run mid-drag.
            override fun onPressStart() {
                animateEvAlpha(false)
                pendingEv = -1.0f
                view?.findViewById<CameraWheel>(R.id.camera_wheel)?.removeCallbacks(resizeTask)
                zoomText?.animateToAlpha(maxAlpha)
            }

            // The grow-back starts 100 ms after release, and the released type becomes the zoom
            // target that animateViewfinderSize moves to.
            override fun onPressEnd(value: Float, type: Int) {
                lastWheelValue = value
                view?.findViewById<CameraWheel>(R.id.camera_wheel)?.postDelayed(resizeTask, 100L)
                pendingEv = type * 0.02f
            }
        })

        // Each step of the rolling control looks up blur and radius for that progress, previews
        // them at once and stores them in the view model for later renders.
        view?.findViewById<TseEffectRollingView>(R.id.tse_effect_rolling)?.setListener(object : TseEffectRollingView.OnProgressListener {
            override fun onProgressChanged(progress: Int) {
                VibrateUtils.vibrator.vibrate(VibrateUtils.VibrateType.VibrateTiny)
                // When the render service or its parameters are missing, the step only vibrates.
                val param = Axis.getService(RenderPictureService::class.java)?.getTseEffectParam(progress) ?: return
                val params = HashMap<String, String>().apply {
                    put(Tse50FilmRenderHelper.blurKey, param.blur.toString())
                    put(Tse50FilmRenderHelper.radiusKey, param.radius.toString())
                }
                viewfinderController?.showLiveFilter(params)
                viewModel?.putParam(Tse50FilmRenderHelper.blurKey, param.blur.toString())
                viewModel?.putParam(Tse50FilmRenderHelper.radiusKey, param.radius.toString())
            }
        })

        observeViewModel()
    }

    /**
     * Picks the light frame art when dark mode is off and installs the mask that blocks input
     * without camera permission.
     */
    override fun onInitData(savedInstanceState: Bundle?) {
        super.onInitData(savedInstanceState)

        if (!DarkModeUtils.enabled) {
            view!!.findViewById<ImageView>(R.id.frameIv).setBackgroundResource(R.mipmap.camera_videwfinder_frame_white)
        }

        // Adds a one-shot layout listener on the frame view so work waits until it has been
        // measured.
        view?.findViewById<ImageView>(R.id.frameIv)?.let { frameView ->
            frameView.viewTreeObserver.addOnGlobalLayoutListener(FrameReadyListener(frameView, this))
        }

        maskView = findViewById(R.id.viewMask)
        maskView?.setOnClickListener { onViewMaskClick(it) }
    }

    /**
     * Pauses focus on the current finder controller while the fragment is not in front.
     */
    override fun onPause() {
        super.onPause()
        viewfinderController?.pauseFocus()
    }

    override fun onResume() {
        super.onResume()
        // Shows the mask whenever camera permission is missing, so a tap on it asks for permission
        // again; rechecked on each resume.
        maskView?.visibility = if (hasCameraPermission()) View.GONE else View.VISIBLE
    }

    /**
     * When disabled, the transparent masks go over the switch and flash buttons to swallow their
     * clicks, and the wheel and gestures are turned off; enabling reverses all of it.
     */
    override fun onEnabledChanged(enabled: Boolean) {
        val visibility = if (enabled) View.GONE else View.VISIBLE
        if (!DarkModeUtils.enabled) {
            view!!.findViewById<View>(R.id.camera_switch_mask).setBackgroundColor(Color.TRANSPARENT)
            view!!.findViewById<View>(R.id.camera_flash_mask).setBackgroundColor(Color.TRANSPARENT)
        }
        view?.findViewById<View>(R.id.camera_switch_mask)?.visibility = visibility
        view?.findViewById<View>(R.id.camera_flash_mask)?.visibility = visibility
        view?.findViewById<CameraWheel>(R.id.camera_wheel)?.isEnabled = enabled
        gestureEnabled = enabled
    }

    /**
     * Shows the shadow while the film box is open; when it closes, fades the shadow out over 500
     * ms and opens the cover if it is not already open.
     */
    private fun animateShadow() {
        if (filmBoxStatus) {
            view?.findViewById<View>(R.id.viewShadow)
                ?.animateToAlpha(duration = 500L, interpolator = DecelerateInterpolator())
        } else {
            view?.findViewById<View>(R.id.viewShadow)?.hideWithFade(500L, DecelerateInterpolator())
            if (cameraReady) {
                openCameraCover()
            }
        }
    }

    /**
     * The bus subscription is kept in disposables so onDestroy can end it; the LiveData observers
     * follow the fragment's lifecycle.
     */
    private fun observeViewModel() {
        disposables.add(
            RxBus.getInstance().getObservable("K_FILM_BOX_STATUS")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onFilmBoxStatus(it) }
        )
        viewModel?.indexData?.observe(this, Observer { onDoubleSizeChanged(it) })
        viewModel?.loadingData?.observe(this, Observer { onCameraSizeChanged(it) })
        viewModel?.filmPhotoData?.observe(this, Observer { onFilmBeanChanged(it) })
    }

    /**
     * Applies a newly selected film. It resets the finder controller, picks album style and crop
     * ratio, decides whether the skin changed, resets EV and the size toggle for a different film,
     * applies themed icons, then either fades the shadow in and rebuilds after it or rebuilds
     * immediately. film and filmConfig are updated before the rebuild so the rebuild reads the new
     * values.
     */
    private fun onFilmBeanChanged(filmPhotoBean: FilmPhotoBean) {
        if (viewfinderController?.supportsFrame() == true) {
            viewfinderController?.reset()
        }
        val newFilm = filmPhotoBean.film ?: return
        // Posted rather than set, so the size group update from onDoubleSizeChanged happens on a
        // later main-thread pass; applyFilmConfig sets the same value synchronously later on.
        viewModel?.indexData?.postValue(newFilm.doubleSize)
        xpanStyle = newFilm.albumStyle == AlbumStyle.STYLE_XPAN
        // True for a different film when either the old or the new one uses the XPAN album style.
        val isJustCrop = film != newFilm && (film?.albumStyle == AlbumStyle.STYLE_XPAN || xpanStyle)

        view?.findViewById<TextView>(R.id.dataIsoValueIv)?.text = newFilm.ISO
        applyCropRatio(newFilm)

        var filterChanged = false
        var zoomReset = false
        val filmConfig = CameraSkinFactory.createSkin(newFilm)
        // The first film applies its skin at once and asks for the zoom label and viewfinder size
        // to be set up below; later films only compare skin ids.
        if (this.filmConfig == null) {
            zoomReset = true
            applyFilmConfig(filmConfig)
        } else {
            filterChanged = filmConfig.id != this.filmConfig!!.id
        }
        // A different film resets EV to zero, leaves the alternate size mode and counts as a
        // filter change, so it always takes the shadow-fade path below.
        if (film != newFilm) {
            refreshViewfinder()
            // For these two tips the zoom, wheel position and label are also reset.
            if (newFilm.tip == "fimoCenturia100" || newFilm.tip == "fimoTSE50") {
                resetZoomState()
            }

            view?.findViewById<ImageView>(R.id.cameraFlashSizeIv)?.isSelected =
                viewModel?.filmPhotoData?.value?.film?.cropRatio == CropRatio.RATIO_1_1
            if (!DarkModeUtils.enabled) {
                view!!.findViewById<ImageView>(R.id.cameraSizeChangedIv).visibility =
                    if (viewModel?.filmPhotoData?.value?.film?.cropRatio == CropRatio.RATIO_1_1) View.VISIBLE else View.GONE
            }
            viewModel?.loadingData?.value = false
            viewfinderController?.reset()
            filterChanged = true
        } else {
            // For the same film, the current size mode is copied onto the published film object.
            viewModel?.filmPhotoData?.value?.film?.hadCameraSizeChange = viewModel?.loadingData?.value
        }
        this.filmConfig = filmConfig
        film = newFilm

        // Themed tool art is chosen only in light mode; the second branch reads film, which
        // already holds newFilm here.
        if (newFilm.isNY2020) {
            if (!DarkModeUtils.enabled) {
                view!!.findViewById<ImageView>(R.id.cameraFlashOpenIv).setBackgroundResource(R.mipmap.camera_flash_open_ny)
                view!!.findViewById<ImageView>(R.id.cameraFrontIv).setBackgroundResource(R.mipmap.camera_switch_face_front_ny)
                view!!.findViewById<ImageView>(R.id.cameraSizeChangedIv).visibility = View.GONE
            }
        } else if (film != null && film!!.isXMas2019) {
            if (!DarkModeUtils.enabled) {
                view!!.findViewById<ImageView>(R.id.camera_switch_tools_bg_iv).setBackgroundResource(R.mipmap.camera_tools_bg_xmas)
                view!!.findViewById<ImageView>(R.id.camera_flash_tools_bg_iv).setBackgroundResource(R.mipmap.camera_tools_bg_xmas)
                view!!.findViewById<ImageView>(R.id.cameraFlashOpenIv).setBackgroundResource(R.mipmap.camera_flash_open_xmas)
                view!!.findViewById<ImageView>(R.id.cameraFrontIv).setBackgroundResource(R.mipmap.camera_switch_face_front__xmas)
            }
        } else {
            if (!DarkModeUtils.enabled) {
                view!!.findViewById<ImageView>(R.id.camera_switch_tools_bg_iv).setBackgroundResource(R.mipmap.camera_tools_bg_white)
                view!!.findViewById<ImageView>(R.id.camera_flash_tools_bg_iv).setBackgroundResource(R.mipmap.camera_tools_bg_white)
                view!!.findViewById<ImageView>(R.id.cameraFlashOpenIv).setBackgroundResource(R.mipmap.camera_flash_open)
                view!!.findViewById<ImageView>(R.id.cameraFrontIv).setBackgroundResource(R.mipmap.camera_switch_face_front)
            }
        }
        // Only the first film reaches this; for it filterChanged is false unless the film differs
        // from the previous null, which it does, so the rebuild below also runs.
        if (zoomReset) {
            updateZoomLabel()
            updateViewfinderSize2()
        }

        if (filterChanged) {
            closeCameraCover()
            // The shadow fades to full opacity over 500 ms to hide the rebuild; the work in the
            // end listener runs only after that fade finishes.
            shadowAnimator = view?.findViewById<View>(R.id.viewShadow)?.animateToAlpha(1.0f, 500L, DecelerateInterpolator(), object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    // Rebuild order matters: the controller must exist before the skin and frame
                    // are applied, and updateZoomLabel must choose zoomView before
                    // updateViewfinderSize2 reads its layout params.
                    resetFinderViewParams()
                    applyFilmConfig(this@CameraFragment.filmConfig)
                    // The shadow is lifted and the cover reopened only when the film box is
                    // closed; otherwise animateShadow runs when a closed status arrives.
                    if (!filmBoxStatus) {
                        animateShadow()
                        openCameraCover()
                    }
                    updateZoomLabel()
                    updateViewfinderSize2()
                    applyFilmFilter(newFilm)
                    shadowAnimator = null
                }
            })
        } else if (isJustCrop) {
            closeCameraCover()
            resetFinderViewParams()
            updateZoomLabel()
            updateViewfinderSize2()
            applyFilmFilter(newFilm)
        } else {
            // Same film and same skin: only ensure the right finder controller and reapply the
            // filter.
            resetFinderViewParams()
            applyFilmFilter(newFilm)
        }
    }

    /**
     * Non-Boolean payloads are ignored; during a film swap fade the new status is stored and acted
     * on by that fade's end listener.
     */
    private fun onFilmBoxStatus(o: Any) {
        filmBoxStatus = o as? Boolean ?: return
        if (shadowAnimator == null) {
            animateShadow()
        }
    }

    /**
     * 1 shows the size toggle group; any other value, including null, makes it INVISIBLE so it
     * keeps its layout space. In dark mode the size icon follows the same rule.
     */
    private fun onDoubleSizeChanged(integer: Int?) {
        view!!.findViewById<Group>(R.id.cameraSizeGroup).visibility = if (integer == 1) View.VISIBLE else View.INVISIBLE
        if (DarkModeUtils.enabled) {
            view!!.findViewById<ImageView>(R.id.cameraFlashSizeIv).visibility = if (integer == 1) View.VISIBLE else View.INVISIBLE
        }
    }

    /**
     * Mirrors the size mode onto both the published film and the local copy and passes it to the
     * controller; the !! throws if a null is posted.
     */
    private fun onCameraSizeChanged(boolean: Boolean?) {
        viewModel?.filmPhotoData?.value?.film?.hadCameraSizeChange = boolean
        film?.hadCameraSizeChange = boolean
        viewfinderController?.controlTakePicView(boolean!!)
    }

    /**
     * The colour type is previewed at once and also stored so later filter rebuilds include it.
     */
    private fun onColorTypeChanged(color: String) {
        viewfinderController?.showLiveFilter(hashMapOf("colorType" to color))
        viewModel?.putParam("colorType", color)
    }

    /**
     * On each orientation change the focus animation is cancelled. For TSE50 films the renderer
     * receives 360 minus the angle and the focus view turns with the device. Icon rotation is then
     * animated only for angles other than 180 and 270.
     */
    private fun onAngleChanged(angle: Angle) {
        view?.findViewById<CameraFocusAnimatorView>(R.id.cameraFocusView)?.cancel()
        val isTse50Film = viewModel?.film?.isTse50Film ?: false
        if (isTse50Film) {
            // E.g. a 90 degree angle is sent as "270.0".
            viewfinderController?.showLiveFilter(hashMapOf(Tse50FilmRenderHelper.cameraAngleKey to (360 - angle.degree).toString()))
            view?.findViewById<CameraFocusAnimatorView>(R.id.cameraFocusView)?.rotation = angle.degree
        }
        if (angle == Angle.ROTATE_270 || angle == Angle.ROTATE_180) {
            return
        }
        view?.findViewById<TipViewGroup>(R.id.ev_tip_group)?.rotation(angle)
        // A running rotation is cancelled and the new one starts from currentRotation, the last
        // angle actually drawn.
        if (rotateAnimator.isRunning || rotateAnimator.isStarted) {
            rotateAnimator.cancel()
        }
        rotateAnimator.setFloatValues(currentRotation, angle.degree)
        rotateAnimator.start()
    }

    /**
     * Applies each animated angle to the four rotated controls and records it in currentRotation.
     */
    private fun onRotateAnimationUpdate(animator: ValueAnimator) {
        val angle = animator.animatedValue as? Float ?: return
        view?.findViewById<ImageView>(R.id.switch_real_iv)?.rotation = angle
        view?.findViewById<ImageView>(R.id.switch_iv)?.rotation = angle
        view?.findViewById<ConstraintLayout>(R.id.flashRl)?.rotation = angle
        view?.findViewById<ConstraintLayout>(R.id.dataIsoRl)?.rotation = angle
        currentRotation = angle
    }

    /**
     * Frames of evAlphaAnimator set the EV group's opacity; non-Float values are skipped.
     */
    private fun onEvAlphaUpdate(animator: ValueAnimator) {
        view?.findViewById<ConstraintLayout>(R.id.ev_group)?.alpha = animator.animatedValue as? Float ?: return
    }

    // Swallows clicks so they do not reach the views below the mask
    private fun onFlashMaskClick(view: View) {
    }

    // Swallows clicks so they do not reach the views below the mask
    private fun onSwitchMaskClick(view: View) {
    }

    /**
     * Asks for camera access when the permission mask is tapped and ignores the answer; onResume
     * rechecks the permission afterwards.
     */
    private fun onViewMaskClick(view: View) {
        lifecycleScope.launch {
            if (isDetached || !isAdded) {
                return@launch
            }
            val cameraService = Axis.getService(CommonService::class.java)
            if (cameraService != null) {
                cameraService.requireCameraAsync(requireActivity())
            }
        }
    }

    /**
     * Below API 23 permissions are granted at install time, so the check always passes there.
     */
    private fun hasCameraPermission(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true
        }
        val cameraPermission = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA)
        return cameraPermission == PermissionChecker.PERMISSION_GRANTED
    }

    /**
     * Waits until the fragment is resumed before touching views, then asks the factory for a
     * controller suited to the current film. The order after a swap is needed: the old controller
     * is released first, and the frame is set before onPrepare.
     */
    private fun resetFinderViewParams() {
        lifecycleScope.launchWhenResumed {
            val currentFilm = film
            if (currentFilm != null) {
                val finderViewController = FinderViewFactory.obtainController(
                    currentFilm,
                    view?.findViewById<ViewGroup>(R.id.viewfinder_cover),
                    view?.findViewById<CameraView>(R.id.cameraView),
                    FinderParamsCallback(this@CameraFragment)
                )
                // Replace the current finder view only when its type changes
                if (finderViewController.getFinderViewType() != viewfinderController?.getFinderViewType()) {
                    viewfinderController?.release()
                    viewfinderController = finderViewController
                    viewfinderController?.updateFrame(resolveFrame())
                    viewfinderController?.onPrepare()
                    viewfinderController?.clearTipState()
                }
            }
        }
    }

    /**
     * Builds filter parameters for the film and previews them; a null film pauses focus instead.
     * The controller receives null params for films that buildFilterParams does not handle.
     */
    private fun applyFilmFilter(film: Film?) {
        LogUtils.i("Control Realtime Filter Device Level: ${DeviceUtils.getTotalMemory()}")
        val filterParams = buildFilterParams(film)
        if (film == null) {
            viewfinderController?.pauseFocus()
        } else {
            viewfinderController?.showLiveFilter(filterParams)
        }
    }

    /**
     * Pushes one skin onto the screen: cover images for the current size mode, button and panel
     * art, focus art, idle and active zoom opacity, and either the TSE50 rolling control or the
     * zoom wheel. A null skin does nothing.
     */
    private fun applyFilmConfig(filmConfig: CameraSkin?) {
        if (filmConfig == null) {
            return
        }
        // In the alternate size mode the double-size cover images replace the normal ones.
        val loading = viewModel?.loadingData?.value ?: false
        if (loading) {
            setCoverImages(filmConfig.doubleCoverImages, filmConfig.doubleCenterImages)
        } else {
            setCoverImages(filmConfig.coverImages, filmConfig.centerImages)
        }

        view?.findViewById<ImageView>(R.id.switch_real_iv)?.setBackgroundOrHide(filmConfig.switchRealRes)
        view?.findViewById<ImageView>(R.id.switch_iv)?.setBackgroundOrHide(filmConfig.switchRes)
        view?.findViewById<View>(R.id.camera_data_cover)?.setBackgroundOrHide(filmConfig.dataCoverRes)
        view?.findViewById<ImageView>(R.id.cameraFlashIv)?.setBackgroundOrHide(filmConfig.flashRes)
        view?.findViewById<ImageView>(R.id.cameraSwitchIv)?.setBackgroundOrHide(filmConfig.cameraSwitchRes)
        view?.findViewById<ImageView>(R.id.cameraSizeSwitchIv)?.setBackgroundOrHide(filmConfig.sizeSwitchRes)
        view?.findViewById<View>(R.id.dataFlashIv)?.setBackgroundOrHide(filmConfig.dataFlashRes)
        view?.findViewById<ImageView>(R.id.cameraSwitchCover)?.setBackgroundOrHide(filmConfig.switchCoverRes, false)
        view?.findViewById<View>(R.id.camera_data_bg)?.setBackgroundOrHide(filmConfig.dataBgRes)
        view?.findViewById<CameraFocusAnimatorView>(R.id.cameraFocusView)?.setFocusResId(filmConfig.focusRes)
        dimAlpha = filmConfig.dimAlpha
        maxAlpha = filmConfig.maxAlpha

        viewModel?.indexData?.value = viewModel?.filmPhotoData?.value?.film?.doubleSize
        // TSE50 skins swap the wheel for the rolling control and give the focus view a 2000 ms
        // wait; other skins restore the wheel.
        if (filmConfig.id == FilmCameraSkinStyle.STYLE_TSE50.ordinal) {
            view?.findViewById<CameraWheel>(R.id.camera_wheel)?.hideWithFade()
            view?.findViewById<CameraFocusAnimatorView>(R.id.cameraFocusView)?.waitDuration = 2000L
            view?.findViewById<FrameLayout>(R.id.tse_effect_rolling_layout)?.animateToAlpha(1f)

            view?.findViewById<TseEffectRollingView>(R.id.tse_effect_rolling)?.setBg(filmConfig.wheelBgRes)
            view?.findViewById<TseEffectRollingView>(R.id.tse_effect_rolling)?.setCover(filmConfig.coverRes)
            view?.findViewById<TseEffectRollingView>(R.id.tse_effect_rolling)?.setSlideBg(filmConfig.slideBgRes)
            view?.findViewById<TseEffectRollingView>(R.id.tse_effect_rolling)?.reset()
        } else {
            view?.findViewById<CameraFocusAnimatorView>(R.id.cameraFocusView)?.reset()
            view?.findViewById<CameraWheel>(R.id.camera_wheel)?.animateToAlpha(1f)
            view?.findViewById<FrameLayout>(R.id.tse_effect_rolling_layout)?.hideWithFade()

            // The wheel's preset comes from the skin id, and setRes returns the new wheel travel,
            // which becomes 0 when the wheel view is missing.
            val preset = CameraWheel.WheelBuilder.fromId(filmConfig.id)

            wheelMaxTranslateY = view?.findViewById<CameraWheel>(R.id.camera_wheel)
                ?.setRes(
                    filmConfig.wheelBgRes,
                    filmConfig.slideBgRes,
                    filmConfig.wheelScaleRes,
                    filmConfig.wheelPointerRes,
                    filmConfig.coverRes,
                    preset
                )
                ?: 0.0f
        }
        // Runs for both branches so the wheel and zoom opacity match the new skin.
        resetWheel()
    }

    /**
     * Chooses the viewfinder ratio: a double-size film in the alternate size mode swaps it, a 1:1
     * crop becoming 2:3 and any other crop becoming 1:1; every other case uses the film's own
     * viewfinder ratio.
     */
    private fun applyCropRatio(film: Film) {
        if (film.doubleSize == 1) {
            val loading = viewModel?.loadingData?.value ?: false
            if (!loading) {
                ratio = film.cameraViewfinderRatio
                return
            }
            when (film.cropRatio) {
                CropRatio.RATIO_1_1 -> ratio = CameraViewfinderRatio.RATIO_2_3
                else -> ratio = CameraViewfinderRatio.RATIO_1_1
            }
        } else {
            ratio = film.cameraViewfinderRatio
        }
    }

    /**
     * Sets the EV view's end margin after its next layout. With asInt the value is converted from
     * dp; otherwise it is used as pixels, as updateEvMarginForFrame passes.
     */
    private fun applyEvMargin(marginDp: Float, asInt: Boolean = false) {
        view?.findViewById<EvView>(R.id.ev_view)?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                view?.findViewById<EvView>(R.id.ev_view)?.let {
                    val margins = it.layoutParams as? ViewGroup.MarginLayoutParams
                    margins?.marginEnd = if (asInt) {
                        AutoSizeUtils.dp2px(it.context, marginDp)
                    } else {
                        marginDp.toInt()
                    }
                    it.layoutParams = margins
                }
                // The listener removes itself, so each call adjusts the margin only once.
                view?.findViewById<EvView>(R.id.ev_view)?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            }
        })
    }

    /**
     * Rebuilds the cover stack from scratch; earlier views are removed first so skins do not pile
     * up.
     */
    private fun setCoverImages(leftRes: List<Int>, rightRes: List<Int>) {
        val container = view?.findViewById<FrameLayout>(R.id.camera_cover_container) ?: return
        container.removeAllViews()
        for (res in leftRes) {
            // First-list images fill the container and are added first, so they sit underneath the
            // second list.
            container.addView(ImageView(container.context).also {
                it.layoutParams = ViewGroup.LayoutParams(-1, -1)
                it.setImageDrawable(ContextCompat.getDrawable(container.context ?: return, res))
            })
        }
        // Second-list images keep their own size and are centred on top.
        for (res in rightRes) {
            val imageView = ImageView(container.context)
            val params = FrameLayout.LayoutParams(-2, -2)
            params.gravity = Gravity.CENTER
            imageView.setImageResource(res)
            container.addView(imageView, params)
        }
    }

    /**
     * In light mode only, resizes a tool button to 34 dp on a 44 dp background placed 6.5 dp down,
     * and hides the three side indicator icons; in dark mode nothing changes.
     */
    private fun styleToolButtons(source: ImageView, bg: ImageView) {
        if (!DarkModeUtils.enabled) {
            bg.setBackgroundResource(R.mipmap.camera_tools_bg_white)
            val bgParams = bg.layoutParams as ConstraintLayout.LayoutParams
            bgParams.height = ScreenUtils.dpToPx(44f).toInt()
            bgParams.width = ScreenUtils.dpToPx(44f).toInt()
            bgParams.topMargin = ScreenUtils.dpToPx(6.5f).toInt()
            bg.layoutParams = bgParams

            val sourceParams = source.layoutParams as ConstraintLayout.LayoutParams
            sourceParams.height = ScreenUtils.dpToPx(34f).toInt()
            sourceParams.width = ScreenUtils.dpToPx(34f).toInt()
            source.layoutParams = sourceParams

            view!!.findViewById<ImageView>(R.id.cameraSwitchSideIv).visibility = View.GONE
            view!!.findViewById<ImageView>(R.id.cameraFlashSizeIv).visibility = View.GONE
            view!!.findViewById<ImageView>(R.id.cameraFlashSideIv).visibility = View.GONE
        }
    }

    /**
     * Grows zoomView back to full size after a wheel release and, when a target was set, moves
     * zoom to pendingEv as it grows. If either side is already at full size it only restores the
     * EV group, dims the zoom view and hides the label.
     */
    private fun animateViewfinderSize() {
        val params = containerParams ?: return
        val startWidth = params.width
        val startHeight = params.height
        if (startWidth == maxWidth || startHeight == maxHeight) {
            animateEvAlpha(true)
            zoomView?.alpha = dimAlpha
            zoomText?.hideWithFade()
            return
        }
        // These are distances to full size, not final sizes; each frame adds their fraction, e.g.
        // from 600 to 900 px at 0.5 gives 750.
        val targetWidth = maxWidth - startWidth
        val targetHeight = maxHeight - startHeight
        val animator = ValueAnimator.ofFloat(0.0f, 1.0f)
        val startZoom = zoom
        val targetZoom = pendingEv - startZoom
        animator.duration = 500L
        animator.addUpdateListener {
            val value = it.animatedValue as Float
            setViewfinderSize((startWidth + targetWidth * value).toInt(), (startHeight + targetHeight * value).toInt())
            // The zoom view fades during growth only when dimAlpha is 0, e.g. maxAlpha 1 gives
            // opacity 0.5 halfway.
            if (dimAlpha == 0f) {
                zoomView?.alpha = maxAlpha - (maxAlpha - dimAlpha) * value
            }
            // Zoom is moved only when a target exists; -1 leaves zoom alone.
            if (pendingEv != -1f) {
                zoom = startZoom + targetZoom * value
            }
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            // At the end the size is set to exactly full, since integer rounding of the frames may
            // fall short, and the idle opacity is restored.
            override fun onAnimationEnd(animation: Animator?) {
                if (pendingEv != -1f) {
                    animateEvAlpha(true)
                }
                super.onAnimationEnd(animation)
                setViewfinderSize(maxWidth, maxHeight)
                zoomView?.alpha = dimAlpha
                zoomText?.hideWithFade()
            }
        })
        animator.start()
    }

    /**
     * Scheduled 100 ms after wheel release and cancelled on the next press and in onDestroy.
     */
    private val resizeTask = Runnable { animateViewfinderSize() }

    /**
     * Switches between the normal and alternate size modes after camera access is confirmed; the
     * size button is disabled first and resetCapture does the rebuild.
     */
    private fun changeCameraSize() {
        if (!FeatureFlags.isActive) return
        lifecycleScope.launch {
            val cameraService = Axis.getService(CommonService::class.java)
            if (cameraService != null) {
                if (cameraService.requireCameraAsync(requireActivity()) == true) {
                    setSizeSwitchEnabled(false)
                    resetCapture()
                }
            }
        }
    }

    /**
     * Does nothing unless the cover was opened; it then marks the cover closed and animates the
     * finder focus in.
     */
    private fun closeCameraCover() {
        if (cameraReady) return
        cameraReady = true
        viewfinderController?.animateFocusIn()
    }

    /**
     * Flips the size mode and rebuilds the screen for it; skipped once the fragment has no host or
     * is detached. The output crop goes to the alternate ratio when entering the mode and back to
     * the film's own crop when leaving it.
     */
    private fun refreshFilmState() {
        if (hostActivity == null || this.isDetached) {
            return
        }
        resetWheel()
        resetZoomState()
        val cameraTotalMode = viewModel?.filmPhotoData?.value?.film
        val loading = viewModel?.loadingData?.value ?: false
        // loading holds the mode before the flip, so the first branch below handles entering the
        // alternate mode.
        viewModel?.loadingData?.value = !loading
        if (!loading) {
            if (cameraTotalMode != null) {
                // Entering: a 1:1 film is output at 2:3 and any other crop at 1:1, with the size
                // icon and light-mode badge updated to match.
                if (cameraTotalMode.cropRatio == CropRatio.RATIO_1_1) {
                    view?.findViewById<ImageView>(R.id.cameraFlashSizeIv)?.isSelected = false
                    if (!DarkModeUtils.enabled) {
                        view!!.findViewById<ImageView>(R.id.cameraSizeChangedIv).visibility = View.GONE
                    }
                    cameraTotalMode.outPutCropRatio = CropRatio.RATIO_2_3
                } else {
                    view?.findViewById<ImageView>(R.id.cameraFlashSizeIv)?.isSelected = true
                    if (!DarkModeUtils.enabled) {
                        view!!.findViewById<ImageView>(R.id.cameraSizeChangedIv).visibility = View.VISIBLE
                    }
                    cameraTotalMode.outPutCropRatio = CropRatio.RATIO_1_1
                }
            }
        } else {
            // Leaving: the icon and badge follow the film's own crop again and the output crop is
            // restored from it.
            view?.findViewById<ImageView>(R.id.cameraFlashSizeIv)?.also { imageView ->
                imageView.isSelected = viewModel?.filmPhotoData?.value?.film?.cropRatio == CropRatio.RATIO_1_1
            }
            cameraTotalMode?.outPutCropRatio = cameraTotalMode?.cropRatio
            if (!DarkModeUtils.enabled) {
                view!!.findViewById<ImageView>(R.id.cameraSizeChangedIv).visibility =
                    if (viewModel?.filmPhotoData?.value?.film?.cropRatio == CropRatio.RATIO_1_1) View.VISIBLE else View.GONE
            }
        }
        // Same rebuild order as the end of a film swap fade, so the controller and skin exist
        // before the zoom view is measured.
        resetFinderViewParams()
        applyFilmConfig(filmConfig)
        if (!filmBoxStatus) {
            animateShadow()
            openCameraCover()
        }
        updateZoomLabel()
        updateViewfinderSize2()

        applyFilmFilter(viewModel?.filmPhotoData?.value?.film)
    }

    /**
     * Reveals the preview 800 ms after camera access is confirmed. Nothing happens while
     * FeatureFlags.enabled is off or the cover is already open, and cameraReady is cleared before
     * the delay so a second call in that window does nothing.
     */
    fun openCameraCover() {
        if (!FeatureFlags.enabled) return
        if (!cameraReady) {
            return
        }
        lifecycleScope.launch {
            val cameraService = Axis.getService(CommonService::class.java)
            if (cameraService != null) {
                // 保护机制，打开相机前试着打开相机权限
                if (cameraService.requireCameraAsync(requireActivity()) == true) {
                    cameraReady = false
                    // Drops any reveal still waiting so only the latest one runs.
                    handler.removeCallbacksAndMessages(null)
                    handler.postDelayed({
                        refreshFilmStateCover()
                    }, 800L)
                }
            }
        }
    }

    /**
     * Plays the controller's focus-out animation that reveals the preview.
     */
    private fun refreshFilmStateCover() {
        viewfinderController?.animateFocusOut(true)
    }

    /**
     * A facing change resets the wheel and zoom, then dims the icon of the inactive side to 0.2;
     * other facing modes change nothing.
     */
    override fun updateFacingUi() {
        resetWheel()
        resetZoomState()

        when (facing) {
            FacingMode.FACING_BACK -> {
                view?.findViewById<ImageView>(R.id.cameraSwitchSideIv)?.isSelected = false
                view?.findViewById<ImageView>(R.id.switch_iv)?.alpha = 0.2f
                view?.findViewById<ImageView>(R.id.switch_real_iv)?.alpha = 1f
                if (!DarkModeUtils.enabled) {
                    view!!.findViewById<ImageView>(R.id.cameraFrontIv).visibility = View.GONE
                }
            }
            FacingMode.FACING_FRONT -> {
                view?.findViewById<ImageView>(R.id.cameraSwitchSideIv)?.isSelected = true
                view?.findViewById<ImageView>(R.id.switch_iv)?.alpha = 1f
                view?.findViewById<ImageView>(R.id.switch_real_iv)?.alpha = 0.2f
                if (!DarkModeUtils.enabled) {
                    view!!.findViewById<ImageView>(R.id.cameraFrontIv).visibility = View.VISIBLE
                }
            }
            else -> {
            }
        }
    }

    /**
     * Moves the focus view to the tap, then stores the tap as a fraction of the viewfinder, e.g. x
     * 540 with left 40 and width 1000 gives 0.5. A missing viewfinder uses offset 0 and divisor 1.
     */
    override fun focusAt(x: Float, y: Float) {
        focusAt2(x, y)
        val currentX = x - (view?.findViewById<ConstraintLayout>(R.id.viewfinder_cover)?.left ?: 0)
        val currentY = y - (view?.findViewById<ConstraintLayout>(R.id.viewfinder_cover)?.top ?: 0)

        focusX = currentX / (view?.findViewById<ConstraintLayout>(R.id.viewfinder_cover)?.measuredWidth ?: 1)
        focusY = currentY / (view?.findViewById<ConstraintLayout>(R.id.viewfinder_cover)?.measuredHeight ?: 1)

        val rotation = viewModel?.angle?.degree
        if (filmConfig?.id == FilmCameraSkinStyle.STYLE_TSE50.ordinal) {
            // For TSE50 skins the focus point becomes the effect centre: a copy of the stored
            // params gets the new centre for the preview, and the centre is stored for later
            // renders.
            val map = viewModel?.params?.clone() as HashMap<String, String>
            map[Tse50FilmRenderHelper.centerXKey] = focusX.toString()
            map[Tse50FilmRenderHelper.centerYKey] = focusY.toString()
            viewfinderController?.showLiveFilter(map)
            viewModel?.putParam(Tse50FilmRenderHelper.centerXKey, focusX.toString())
            viewModel?.putParam(Tse50FilmRenderHelper.centerYKey, focusY.toString())
        }
    }

    /**
     * Highlights the side icon and brightens the matching flash data icon to full, dimming the
     * other to 0.2; the light-mode open badge shows only while flash is on.
     */
    override fun updateFlashUi() {
        when (flashMode) {
            FlashMode.FLASH_ON -> {
                view?.findViewById<ImageView>(R.id.cameraFlashSideIv)?.isSelected = true
                view?.findViewById<ImageView>(R.id.dataFlashOnIv)?.alpha = 1f
                view?.findViewById<ImageView>(R.id.dataFlashOffIv)?.alpha = 0.2f
                if (!DarkModeUtils.enabled) {
                    view!!.findViewById<ImageView>(R.id.cameraFlashOpenIv).visibility = View.VISIBLE
                }
            }
            FlashMode.FLASH_OFF -> {
                view?.findViewById<ImageView>(R.id.cameraFlashSideIv)?.isSelected = false
                view?.findViewById<ImageView>(R.id.dataFlashOnIv)?.alpha = 0.2f
                view?.findViewById<ImageView>(R.id.dataFlashOffIv)?.alpha = 1f
                if (!DarkModeUtils.enabled) {
                    view!!.findViewById<ImageView>(R.id.cameraFlashOpenIv).visibility = View.GONE
                }
            }
            else -> {
            }
        }
    }

    /**
     * Attaches the animator listeners once; rotation runs 200 ms linearly and the EV fade 250 ms.
     */
    override fun onInitListener() {
        super.onInitListener()
        rotateAnimator.addUpdateListener { animation -> onRotateAnimationUpdate(animation) }
        rotateAnimator.duration = ANIM_DURATION_SHORT
        rotateAnimator.interpolator = LinearInterpolator()
        evAlphaAnimator.addUpdateListener { animator -> onEvAlphaUpdate(animator) }
        evAlphaAnimator.duration = ANIM_DURATION_LONG
    }

    /**
     * Closes the cover when the camera reports it is open.
     */
    override fun onCameraOpened() {
        closeCameraCover()
    }

    /**
     * Stores the opposite value in FeatureFlags.muted as well as setting the button state.
     */
    internal fun setSizeSwitchEnabled(enabled: Boolean) {
        FeatureFlags.muted = !enabled
        view?.findViewById<ImageView>(R.id.cameraSizeSwitchIv)?.isEnabled = enabled
    }

    /**
     * Stores the opposite value in FeatureFlags.hidden as well as setting the button state.
     */
    internal fun setCameraSwitchEnabled(enabled: Boolean) {
        FeatureFlags.hidden = !enabled
        view?.findViewById<ImageView>(R.id.cameraSwitchIv)?.isEnabled = enabled
    }

    /**
     * Fades the EV group to fully shown or hidden from its current opacity, cancelling any fade in
     * progress so there is no jump.
     */
    fun animateEvAlpha(show: Boolean) {
        if (evAlphaAnimator.isRunning || evAlphaAnimator.isStarted) {
            evAlphaAnimator.cancel()
        }
        val startAlpha = view?.findViewById<ConstraintLayout>(R.id.ev_group)?.alpha ?: 0f
        val endAlpha = if (show) 1.0f else 0.0f
        evAlphaAnimator.setFloatValues(startAlpha, endAlpha)
        evAlphaAnimator.start()
    }

    /**
     * At most one decimal, rounded down, e.g. 1.25 gives "1.2", 2.0 gives "2" and -1.25 gives
     * "-1.3".
     */
    fun formatDecimal(number: Float): String {
        val format = DecimalFormat("#.#")
        format.roundingMode = RoundingMode.FLOOR
        return format.format(number)
    }

    /**
     * Updates the EV control and its text; the tip group is shown only when calling is true.
     */
    override fun onEvChanged(value: Float, calling: Boolean) {
        view?.findViewById<EvView>(R.id.ev_view)?.setEv(value)
        if (calling) {
            view?.findViewById<TipViewGroup>(R.id.ev_tip_group)?.show()
        }
        view?.findViewById<TextView>(R.id.ev_tip)?.text = formatEvText(value)
    }

    /**
     * Places the viewfinder frame vertically from the space left below it. On API 28+ screens
     * taller than 2.1 times their width, with room above the title height, the space is split into
     * 47 parts: 9 above the title plus the status bar and 13 between title and frame. Otherwise
     * the frame's top margin is 22.5/27.5 of the space.
     */
    override fun onZoomChanged(offset: Float) {
        val viewfinderCover = view?.findViewById<ImageView>(R.id.frameIv) ?: return
        val coverLayoutParams = viewfinderCover.layoutParams as ConstraintLayout.LayoutParams
        val titleHeight = resources.getDimension(R.dimen.camera_base_title_height)
        val statusBarHeight = app.camera.util.StatusBarUtils.getStatusBarHeight()
        val screenWidth = ScreenUtils.getScreenWidth()
        val realScreenHeight = if (hostActivity == null) {
            ScreenUtils.getScreenHeight()
        } else {
            ScreenUtils.getRealScreenHeight(requireActivity())
        }
        // E.g. 2340 by 1080 gives 2.17, so this is true.
        val haveVirtualBtn = realScreenHeight.toFloat() / screenWidth > 2.1f
        val canMoveCropWindow = realScreenHeight - viewfinderCover.measuredHeight - offset
        if (canMoveCropWindow > titleHeight && Build.VERSION.SDK_INT > 27 && haveVirtualBtn) {

            // E.g. 1000 px of space and a 60 px title give 20 per part: the title margin is 180
            // plus the status bar and the frame margin 260.
            val spaceScene = (canMoveCropWindow - titleHeight.toInt()) / 47

            val cameraTitle = findViewById<View>(R.id.camera_title)
            cameraTitle?.visibility = View.VISIBLE
            if (DarkModeUtils.enabled) {
                cameraTitle?.setBackgroundResource(R.mipmap.camera_whole_title)
            }

            val mCameraTitleLayoutParams = cameraTitle?.layoutParams as? ConstraintLayout.LayoutParams
            mCameraTitleLayoutParams?.topMargin = (9 * spaceScene + statusBarHeight).toInt()
            cameraTitle?.layoutParams = mCameraTitleLayoutParams
            coverLayoutParams.topToBottom = R.id.camera_title
            coverLayoutParams.topMargin = (spaceScene * 13).toInt()
        } else {
            // E.g. 550 px of space gives a 450 px top margin.
            coverLayoutParams.topMargin = (canMoveCropWindow / 27.5f * 22.5f).toInt()
        }
        viewfinderCover.layoutParams = coverLayoutParams
    }

    override fun onTapFocus() {
        view?.findViewById<TipViewGroup>(R.id.ev_tip_group)?.hide()
    }

    /**
     * Resets EV to zero on the fragment, the camera view and the EV display without showing the
     * tip.
     */
    override fun refreshViewfinder() {
        evOffset = 0.0f
        view?.findViewById<CameraView>(R.id.cameraView)?.ev = 0.0f
        onEvChanged(0.0f, false)
    }

    /**
     * Closes the cover, then rebuilds for the new size mode 300 ms later, posted on the shadow
     * view.
     */
    override fun resetCapture() {
        closeCameraCover()
        view?.findViewById<View>(R.id.viewShadow)?.postDelayed({
            refreshFilmState()
        }, 300L)
    }

    /**
     * Taps are accepted only inside focusRect.
     */
    override fun canFocus(x: Float, y: Float): Boolean {
        return focusRect.contains(x, y)
    }

    /**
     * Reports true only for films with the XPAN album style.
     */
    override val isPreviewReady: Boolean get() {
        return film?.albumStyle == AlbumStyle.STYLE_XPAN
    }

    /**
     * Once preview sizes are known, applies the current film's filter and opens the cover.
     */
    override fun onPreviewSizesReady() {
        applyFilmFilter(viewModel?.film)
        openCameraCover()
    }

    /**
     * Centres the focus view on the tap but keeps it within the viewfinder's on-screen rect. A
     * missing viewfinder or an unmeasured focus view skips placement, and TSE50 films vibrate
     * either way.
     */
    private fun focusAt2(x: Float, y: Float) {
        val finderView = view?.findViewById<CameraFocusAnimatorView>(R.id.cameraFocusView)
        if (finderView != null) {
            if (view?.findViewById<ConstraintLayout>(R.id.viewfinder_cover) == null) return
            val bounds = Rect()
            view!!.findViewById<ConstraintLayout>(R.id.viewfinder_cover).getGlobalVisibleRect(bounds)
            if (finderView.measuredWidth == 0 || finderView.measuredHeight == 0) return

            val rotation = viewModel?.angle?.degree ?: 0f
            // At 90 or 270 degrees the rotated view covers its height across and its width down,
            // so the two are swapped for clamping.
            val focusWidth: Int = if (rotation == 90f || rotation == 270f) finderView.measuredHeight else finderView.measuredWidth
            val focusHeight: Int = if (rotation == 90f || rotation == 270f) finderView.measuredWidth else finderView.measuredHeight

            var focusLeft = x - focusWidth / 2f
            var focusTop = y - focusHeight / 2f
            // Keep the focus view inside the viewfinder bounds
            if (focusHeight + focusTop > bounds.bottom) {
                focusTop = (bounds.bottom - focusHeight).toFloat()
            } else if (focusTop < bounds.top) {
                focusTop = bounds.top.toFloat()
            }
            if (focusWidth + focusLeft > bounds.right) {
                focusLeft = (bounds.right - focusWidth).toFloat()
            } else if (focusLeft < bounds.left) {
                focusLeft = bounds.left.toFloat()
            }
            // Margins position the unrotated view, which turns about its centre; shifting by half
            // the size difference puts the turned box at the clamped spot. E.g. 100 by 60 at 90
            // degrees: top +20, left -20.
            val focusOffset = if (rotation == 90f || rotation == 270f) {
                abs(focusWidth - focusHeight) / 2f
            } else {
                0f
            }

            val params = finderView.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = (focusTop + focusOffset).toInt()
            params.leftMargin = (focusLeft - focusOffset).toInt()
            finderView.layoutParams = params
            finderView.startFocusAnimation()
        }
        val isTse50Film = viewModel?.film?.isTse50Film ?: false
        if (isTse50Film) {
            VibrateUtils.vibrator.vibrate(VibrateUtils.VibrateType.VibrateTiny)
        }
    }

    /**
     * Truncates toward zero to one decimal and always shows a sign, e.g. 0.76 gives "+0.7", -0.76
     * gives " -0.7" with a leading space, and -0.05 gives "+0.0".
     */
    private fun formatEvText(value: Float): String {
        val roundedValue = (value * 10).toInt() / 10f
        return when {
            roundedValue < 0f -> " -${-roundedValue}"
            roundedValue == 0f -> "+0.0"
            else -> "+${roundedValue}"
        }
    }

    /**
     * Frame for the current film: the skin's frame, or 135 without a skin or film. For double-size
     * films in the alternate size mode a 135 frame becomes 120 and any other becomes 135.
     */
    private fun resolveFrame(): Frame {
        val film = viewModel?.filmPhotoData?.value?.film ?: return Frame.FRAME_135
        var filmFrame = (filmConfig?.frame) ?: Frame.FRAME_135
        if (film.doubleSize == 1) {
            val loading = viewModel?.loadingData?.value ?: false
            if (loading) {
                filmFrame = when (filmFrame) {
                    Frame.FRAME_135 -> Frame.FRAME_120
                    else -> Frame.FRAME_135
                }
            }
        }
        return filmFrame
    }

    /**
     * Uses the first back-facing camera, or the first camera if none faces back, and returns with
     * no camera at all. The reported limit is capped at 10, e.g. 8 stays 8 and 12 becomes 10.
     */
    private fun initMaxZoom() {
        val cameraManager = hostActivity?.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val cameraId = cameraManager.cameraIdList.firstOrNull {
            cameraManager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK
        } ?: cameraManager.cameraIdList.firstOrNull() ?: return
        val cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId)
        val maxDigitalZoom = cameraCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM)!!
        maxZoom = maxDigitalZoom
        maxZoom = if (maxDigitalZoom > 10) 10f else maxDigitalZoom
    }

    /**
     * Returns filter parameters only for TSE50 and Prism100 films and null for others or when the
     * view model has none. Each result is a copy, so the stored params are not changed.
     */
    private fun buildFilterParams(film: Film?): HashMap<String, String>? {
        if (film == null) {
            return null
        }
        val params = viewModel?.params ?: return null
        return when {
            film.isTse50Film -> {
                val key = Tse50FilmRenderHelper.cameraAngleKey
                val copy = params.clone() as? HashMap<String, String> ?: return null
                // The angle is sent as 360 minus the device angle, e.g. 90 gives "270.0", or "0"
                // without an angle.
                copy[key] = viewModel?.angle?.degree?.let { (360 - it).toString() } ?: "0"
                copy
            }
            film.isPrism100 -> {
                val copy = params.clone() as? HashMap<String, String> ?: return null
                // Prism100 adds the stored colour type, or "0" when none is stored.
                copy["colorType"] = viewModel?.text ?: "0"
                copy
            }
            else -> null
        }
    }

    /**
     * Points zoomView and zoomText at the XPAN or the standard zoom view, carrying the current
     * label text across, and swaps their visibility 300 ms later. For the "fimoCenturia100" tip
     * without XPAN style neither is chosen and both stay as they were.
     */
    private fun updateZoomLabel() {
        if (xpanStyle) {
            zoomView = view?.findViewById<ViewGroup>(R.id.camera_xpan_zoom)
            view?.findViewById<TextView>(R.id.camera_xpan_zoom_txt)?.text =
                view?.findViewById<TextView>(R.id.camera_zoom_txt)?.text?.toString() ?: ""
            zoomText = view?.findViewById<TextView>(R.id.camera_xpan_zoom_txt)
            view?.findViewById<FrameLayout>(R.id.camera_cover_container)?.postDelayed({
                showXpanZoom()
            }, 300L)
        } else if (film?.tip != "fimoCenturia100") {
            zoomView = view?.findViewById<ViewGroup>(R.id.camera_zoom)
            view?.findViewById<TextView>(R.id.camera_zoom_txt)?.text =
                view?.findViewById<TextView>(R.id.camera_xpan_zoom_txt)?.text?.toString() ?: ""
            zoomText = view?.findViewById<TextView>(R.id.camera_zoom_txt)
            view?.findViewById<FrameLayout>(R.id.camera_cover_container)?.postDelayed({
                showZoomLabel()
            }, 300L)
        }
    }

    private fun showXpanZoom() {
        view?.findViewById<FrameLayout>(R.id.camera_zoom)?.visibility = View.GONE
        view?.findViewById<FrameLayout>(R.id.camera_xpan_zoom)?.visibility = View.VISIBLE
    }

    private fun showZoomLabel() {
        view?.findViewById<FrameLayout>(R.id.camera_zoom)?.visibility = View.VISIBLE
        view?.findViewById<FrameLayout>(R.id.camera_xpan_zoom)?.visibility = View.GONE
    }

    /**
     * Back to no zoom: the label shows "1.0X", the same text the wheel produces at duration 0.
     */
    private fun resetZoomState() {
        zoom = 0f
        lastWheelValue = 0f
        zoomText?.text = "1.0X"
        view?.findViewById<CameraWheel>(R.id.camera_wheel)?.reset()
    }

    /**
     * Lets the wheel refresh its state and returns the zoom view to idle opacity.
     */
    private fun resetWheel() {
        view?.findViewById<CameraWheel>(R.id.camera_wheel)?.updateCurState()
        zoomView?.alpha = dimAlpha
    }

    /**
     * The wheel is hidden for the "fimoCenturia100" tip and shown otherwise.
     */
    private fun updateWheelVisibility() {
        view?.findViewById<CameraWheel>(R.id.camera_wheel)?.also {
            it.visibility = if (film?.tip == "fimoCenturia100") View.GONE else View.VISIBLE
        }
    }

    /**
     * Caps both sides at full size, with no lower bound, and applies them through the shared
     * containerParams; nothing happens before measureViewfinder has captured them.
     */
    private fun setViewfinderSize(width: Int, height: Int) {
        var currentWidth = width
        var currentHeight = height
        if (currentWidth > maxWidth) {
            currentWidth = maxWidth
        }
        if (currentHeight > maxHeight) {
            currentHeight = maxHeight
        }
        containerParams?.also {
            it.width = currentWidth
            it.height = currentHeight
            zoomView?.layoutParams = it
        }
    }

    /**
     * Order matters: the EV margin and viewfinder size come first, and updateFocusRect reads the
     * same frame choice afterwards.
     */
    internal fun updateViewfinderSize2() {
        updateEvMarginForFrame()
        measureViewfinder()
        updateWheelVisibility()
        updateFocusRect()
    }

    /**
     * Sets the full viewfinder size from the viewfinder cover's measured size minus a per-frame
     * padding, then applies it to zoomView and recomputes wheel steps; it returns early if the
     * cover is missing.
     */
    private fun measureViewfinder() {
        val host = view?.findViewById<ConstraintLayout>(R.id.viewfinder_cover) ?: return
        when (resolveFrame()) {
            Frame.FRAME_135 -> {
                val padding = ScreenUtils.dpToPx(20f)
                maxWidth = host.measuredWidth - padding
                maxHeight = host.measuredHeight - padding
            }
            Frame.FRAME_120 -> {
                val padding = ScreenUtils.dpToPx(30f)
                maxWidth = host.measuredWidth - padding
                // 120 frames are square
                maxHeight = host.measuredWidth - padding
            }
            Frame.FRAME_IMAX67 -> {
                val padding = ScreenUtils.dpToPx(32f)
                maxWidth = host.measuredWidth - padding
                // Height follows the 6:7 ratio's value from the width, e.g. 840 px wide and a
                // value of 6/7 gives 980.
                maxHeight = (maxWidth / CropRatio.RATIO_6_7.value).toInt()
            }
            Frame.FRAME_XPAN -> {
                val horizontalPadding = ScreenUtils.dpToPx(160f)
                val verticalPadding = ScreenUtils.dpToPx(54f)
                maxWidth = host.measuredWidth - horizontalPadding
                maxHeight = host.measuredHeight - verticalPadding
            }
        }
        // Needs zoomView already chosen by updateZoomLabel; otherwise containerParams is null and
        // no resize can happen.
        containerParams = zoomView?.layoutParams
        setViewfinderSize(maxWidth, maxHeight)
        wheelMaxTranslateY = view?.findViewById<CameraWheel>(R.id.camera_wheel)?.maxTranslateY ?: 0.0f
        // Integer division, e.g. 1000 px gives a 333 px step.
        wheelStepX = (maxWidth / 3).toFloat()
        wheelStepY = (maxHeight / 3).toFloat()
        zoomView?.alpha = dimAlpha
    }

    /**
     * Rebuilds the tap focus area: the film frame inside the viewfinder cover, offset by the
     * camera view and cover positions and shrunk by FOCUS_PADDING. It stays empty without a cover
     * or skin.
     */
    private fun updateFocusRect() {
        focusRect.setEmpty()
        val host = view?.findViewById<ConstraintLayout>(R.id.viewfinder_cover) ?: return
        if (filmConfig == null) {
            return
        }
        val cameraLeft = view?.findViewById<CameraView>(R.id.cameraView)?.left ?: 0
        val cameraTop = view?.findViewById<CameraView>(R.id.cameraView)?.top ?: 0
        val hostLeft = view?.findViewById<ConstraintLayout>(R.id.viewfinder_cover)?.left ?: 0
        val hostTop = view?.findViewById<ConstraintLayout>(R.id.viewfinder_cover)?.top ?: 0
        var horizontalInset = 0f
        val verticalInset: Float
        val frameWidth: Float
        val frameHeight: Float
        when (resolveFrame()) {
            Frame.FRAME_135 -> {
                frameWidth = host.width.toFloat()
                frameHeight = host.height.toFloat()
                verticalInset = 0f
            }
            Frame.FRAME_120 -> {
                // Square frame, e.g. 1000 by 1400 with 30 px insets gives 940 px wide, centred 230
                // px down.
                horizontalInset = ScreenUtils.dpToPx(10f).toFloat()
                frameWidth = host.width - horizontalInset * 2f
                verticalInset = (host.height - frameWidth) / 2f
                frameHeight = frameWidth
            }
            Frame.FRAME_IMAX67 -> {
                val aspect = CropRatio.RATIO_6_7.value
                horizontalInset = ScreenUtils.dpToPx(10f).toFloat()
                frameWidth = host.width - horizontalInset * 2f
                frameHeight = frameWidth / aspect
                verticalInset = (host.height - frameHeight) / 2f
            }
            Frame.FRAME_XPAN -> {
                horizontalInset = ScreenUtils.dpToPx(60f).toFloat()
                verticalInset = ScreenUtils.dpToPx(19f).toFloat()
                frameWidth = host.width - horizontalInset * 2f
                frameHeight = host.height - 2f * verticalInset
            }
            else -> {
                verticalInset = 0f
                frameWidth = 0f
                frameHeight = 0f
            }
        }
        // The right and bottom edges subtract FOCUS_PADDING once, so they sit the padding inside
        // the frame measured from the padded left and top.
        val left = horizontalInset + FOCUS_PADDING + cameraLeft + hostLeft
        val top = verticalInset + FOCUS_PADDING + cameraTop + hostTop
        focusRect.set(left, top, frameWidth + left - FOCUS_PADDING, frameHeight + top - FOCUS_PADDING)
    }

    /**
     * Sets the EV view's end margin to half of a per-frame dp padding converted to pixels; frames
     * without a case get 0.
     */
    private fun updateEvMarginForFrame() {
        if (view?.findViewById<ConstraintLayout>(R.id.viewfinder_cover) == null) {
            return
        }
        val margin = when (resolveFrame()) {
            Frame.FRAME_135 -> ScreenUtils.dpToPx(20f) / 2f
            Frame.FRAME_120,
            Frame.FRAME_IMAX67 -> ScreenUtils.dpToPx(30f) / 2f
            Frame.FRAME_XPAN -> ScreenUtils.dpToPx(160f) / 2f
            else -> 0f
        }
        applyEvMargin(margin)
    }

    /**
     * Ends the bus subscription, removes animator listeners, cancels the pending resize and cover
     * reveal, releases the EV views and finder controller, and clears the references.
     */
    override fun onDestroy() {
        super.onDestroy()

        disposables.dispose()
        disposables.clear()
        rotateAnimator?.removeAllUpdateListeners()
        evAlphaAnimator?.removeAllUpdateListeners()
        view?.findViewById<TipViewGroup>(R.id.ev_tip_group)?.release()
        view?.findViewById<EvView>(R.id.ev_view)?.release()
        view?.findViewById<CameraWheel>(R.id.camera_wheel)?.removeCallbacks(resizeTask)
        viewModel = null
        film = null
        filmConfig = null
        shadowAnimator = null
        zoomView = null
        zoomText = null
        containerParams = null
        handler.removeCallbacksAndMessages(null)
        viewfinderController?.release()
        viewfinderController = null
    }

    // Runs once the frame view has been laid out
    private class FrameLayoutListener(
        private val frameView: View,
        private val fragment: CameraFragment
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * Removes itself on the first layout pass, so it runs only once.
         */
        override fun onGlobalLayout() {
            frameView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    }

    /**
     * Animation durations in milliseconds; FOCUS_PADDING is 2 dp in pixels, computed once when the
     * class loads.
     */
    companion object {
        const val ANIM_DURATION_SHORT = 200L
        const val ANIM_DURATION_LONG = 250L
        val FOCUS_PADDING = ScreenUtils.dpToPx(2f).toInt()
    }
}
