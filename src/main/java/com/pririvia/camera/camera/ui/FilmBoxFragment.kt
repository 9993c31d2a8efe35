/*
 * Runs the film-box panel of the camera screen: a front and back box cover flipped by a
 * FlipAnimation, an inside view showing the current film cover, a film list to pick from, and a
 * shuttle image that flies covers between them. The three box views report taps and animation
 * steps back through FilmCallback, CameraViewModel LiveData feeds rotation, films and the selected
 * photo, and RxBus keys open, close or re-cover the box. The shared boxClosed field and
 * AnimationManager's unlock and intercept flags decide whether a tap or bus event is acted on. A
 * shot goes onStartAnimation, then startTakePhoto, then startShooting, and ends in onPhotoResult,
 * which checks the files and renders on an IO coroutine. Film lists also become launcher dynamic
 * shortcuts on API 26 and up.
 */
package com.pririvia.camera.camera.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Rect
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.annotation.RequiresApi
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.pririvia.camera.album.api.AlbumService
import com.pririvia.camera.base.app.RuntimeContext
import com.pririvia.camera.base.event.ActivityStatusEvent
import com.pririvia.camera.base.fragment.BaseFragment
import com.pririvia.camera.camera.R
import com.pririvia.camera.camera.filmbox.FilmBoxBackView
import com.pririvia.camera.camera.filmbox.FilmBoxFrontView
import com.pririvia.camera.camera.filmbox.FilmBoxInsideView
import com.pririvia.camera.camera.filmbox.FilmBoxListView
import com.pririvia.camera.camera.model.CameraViewModel
import com.pririvia.camera.camera.util.Angle
import com.pririvia.camera.camera.util.DeviceAdapter
import com.pririvia.camera.camera.widget.CountDownView
import com.pririvia.camera.common.api.CommonService
import com.pririvia.camera.common.util.VibrateUtils
import com.pririvia.camera.common.util.exception.FimoException
import com.pririvia.camera.common.widget.FimoDialog
import com.pririvia.camera.data.api.FilmZipManager
import com.pririvia.camera.data.api.FilmDownloadZipListener
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.FilmPhotoBean
import com.pririvia.camera.location.api.LocationService
import com.pririvia.camera.person.api.PersonService
import com.pririvia.camera.renderpicture.api.RenderPictureService
import com.pririvia.camera.renderpicture.api.bean.RenderOrgPhoto
import com.pririvia.camera.renderpicture.helper.Tse50FilmRenderHelper
import com.pririvia.camera.setting.api.SettingService
import com.pririvia.camera.store.api.StoreService
import com.pririvia.camera.usecenter.api.UserCenterService
import com.yy.android.ofcamerarender.ofcamera.controls.FacingMode
import com.yy.android.ofcamerarender.ofcamera.controls.FlashMode

import app.camera.util.AnalyticsUtils
import app.camera.util.BuglyHelper
import app.device.RotateTransformation
import app.camera.util.RxBus
import app.camera.util.ScreenUtils
import app.prefs.SharedPrefsStore as SharedPrefsHolder
import app.film.animation.AnimationManager
import app.film.animation.FilmCallback
import app.film.animation.FlipAnimation
import app.camera.render.PhotoRenderer
import app.camera.render.PreviewStateListener
import app.camera.render.ShutterController
import app.camera.util2.DarkModeUtils
import app.camera.util2.FeatureFlags
import lib.kit.app.common.guide.TipsManager
import ui.toast.FimoToast as AppToast
import app.device.AppPreferences
import app.device.DeviceInfo2
import app.device.SoundManager
import app.device.ThumbnailLoader
import app.device.animateScale
import app.device.startShuttleTransition
import app.stats.StatisticsDispatcher

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.functions.Consumer

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import me.jessyan.autosize.utils.AutoSizeUtils

import tv.athena.annotation.MessageBinding
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import tv.athena.util.FP

/**
 * Implements FilmCallback so the front, inside and list views, which get this fragment as listener
 * in onInitData, call back here, and PhotoResultListener so captures come back through
 * onPhotoResult once startShooting registers it with the renderer.
 */
class FilmBoxFragment : BaseFragment(), FilmCallback, PhotoRenderer.PhotoResultListener {

    //旋转角度
    private var rotationDegree: Float = 0f
    // 旋转动画
    private val rotateAnimator: ValueAnimator = ValueAnimator.ofFloat(0f, 0f)
    /**
     * Holds the RxBus subscriptions made in subscribeEvents; that method disposes and replaces it,
     * and onDestroy disposes it.
     */
    private var subscriptions = CompositeDisposable()
    /**
     * Starts true. openBox sets it false and closeBox sets it true before animating. After each
     * flip it is passed to cameraListener, so camera controls are enabled only while the box is
     * closed.
     */
    var boxClosed = true
    /**
     * Written by FilmLayoutListener with the film box view's height in pixels on every global
     * layout pass.
     */
    var pendingIndex = 0
    /**
     * Cached once in onInitData; most other code looks the same list view up by id each time.
     */
    private var filmListView: FilmBoxListView? = null
    /**
     * Built on the first onPhotoSaved and reused with a new title after that; cleared and dropped
     * in onDestroy.
     */
    private var filmDialog: FimoDialog? = null
    //梭子动画
    internal var shuttleAnimator: AnimatorSet? = null
    /**
     * Set from outside through setShutterController; startTakePhoto reads it only to check the
     * front flash.
     */
    private var shutterController: ShutterController? = null
    /**
     * Told false in onNextFrame, true in onReset, and the current boxClosed value at the end of
     * every box flip.
     */
    var cameraListener: PreviewStateListener? = null

    /**
     * Activity-scoped, so it is the same instance other fragments of the host activity get; stays
     * null if the context is not a FragmentActivity, and then every viewModel?. call does nothing.
     */
    var viewModel: CameraViewModel? = null
    /**
     * Set through setCameraApi; while null, startShooting shows the loading state and skips the
     * shutter sound, listener and stats.
     */
    private var cameraApi: PhotoRenderer? = null
    // 开关箱动画
    var flipAnimation: FlipAnimation? = null

    /**
     * RxBus topic keys and the rotation animation length.
     */
    companion object {
        /**
         * Posted with true when the box opens and false when it closes.
         */
        const val FILM_BOX_STATUS_KEY = "K_FILM_BOX_STATUS"
        const val OPEN_FILM_BOX_KEY = "K_OPEN_FILM_BOX"
        const val CHANGE_FILM_COVER_KEY = "K_CHANGE_FILM_COVER"
        const val TAG = "FilmBoxFragment"
        //旋转动画时长-300ms
        const val ANIM_DURATION = 300L
    }

    /**
     * Disables the camera controls through cameraListener.
     */
    override fun onNextFrame() {
        cameraListener?.onEnabledChanged(false)
    }

    override fun onReset() {
        cameraListener?.onEnabledChanged(true)
    }

    /**
     * Only plays the film processing sound.
     */
    override fun onHide() {
        SoundManager.play(R.raw.processfilm)
    }

    /**
     * Door-opening tap on the front view. It is ignored while AnimationManager is locked.
     * Otherwise it stops further taps on the film window, stores that the door tip was shown so it
     * never appears again, vibrates and opens the box.
     */
    override fun onClear() {
        if (!AnimationManager.getInstance().isUnlock()){
            return
        }

        LogUtils.i("打开仓门")
        view?.findViewById<FilmBoxFrontView>(R.id.mFrontView)
            ?.setFilmWindowClickable(false)

        // 设置仓门已经打开，下次就不提示了
        SharedPrefsHolder.putBoolean("K_HAS_SHOW_TIPS", true)

        // 隐藏 tips
        view?.findViewById<FilmBoxFrontView>(R.id.mFrontView)
            ?.setTipsVisible(false)

        // 震动
        VibrateUtils.getInstance().vibrate(VibrateUtils.VibrateType.VibrateOpenCameraFilmBox)

        // 打开仓门
        openBox()

        StatisticsDispatcher.getInstance().report("10003", "1001")
    }

    /**
     * 拍摄按钮
     */
    override fun onStartAnimation() {
        // Shooting needs a host activity, an unlocked animation state and a selected film photo.
        if (hostActivity == null || !AnimationManager.getInstance().isUnlock()) return
        if (viewModel?.filmPhoto == null) return
        LogUtils.i("点击拍摄按钮")

        val bean = viewModel?.filmPhoto
        if (bean == null) {
            LogUtils.i("当前胶卷照片实例为空，取消拍照")
            return
        }

        // Runs in a coroutine so the permission requests can suspend. Only an explicit false
        // aborts; a null result, when CommonService is absent, goes on to the next step.
        lifecycleScope.launch {
            val cameraGranted = Axis.getService(CommonService::class.java)
                ?.requireCameraAsync(requireActivity())
            if (cameraGranted == false) {
                LogUtils.i("没有拍照权限，取消后续拍摄步骤")
                // Each abort after a refusal clears FeatureFlags.paused, the flag startShooting
                // sets to true.
                FeatureFlags.paused = false
                return@launch
            }

            // Photo-library access is requested only when the user saves locally or keeps
            // originals.
            if (AppPreferences.instance.isSaveLocal || AppPreferences.instance.isSaveOriginalPicture) {
                val photosGranted = Axis.getService(CommonService::class.java)
                    ?.requirePhotosAsync(requireActivity())
                if (photosGranted == false) {
                    LogUtils.i("没有相册权限，取消后续拍摄步骤，是否开启保存到本地："
                            + AppPreferences.instance.isSaveLocal
                            + ",是否开启保存原图: "
                            + AppPreferences.instance.isSaveOriginalPicture)
                    FeatureFlags.paused = false
                    return@launch
                }
            }

            // Leaves without touching FeatureFlags.paused.
            if (!FeatureFlags.isActive) {
                return@launch
            }

            val film = bean.film
            if (film == null) {
                LogUtils.d("当前胶卷为空，取消拍照")
                FeatureFlags.paused = false
                return@launch
            }

            // 胶卷资源不在本地时先下载
            if (!FilmZipManager.localFilmOfDirCheck(film)) {
                if (!film.ofZipUrl.isBlank()) {
                    downloadFilm(film)
                    return@launch
                }
                AppToast.show("Film error")
                LogUtils.i("胶卷配置错误：tip:" + film.tip + ", ofZipUrl:" + film.ofZipUrl)
                return@launch
            }

            // A missing UserCenterService counts as refusal.
            val canUse = Axis.getService(UserCenterService::class.java)
                ?.checkBeforeUsingFilm(requireActivity(), film) ?: false
            if (!canUse) {
                return@launch
            }

            // While tip 5 still needs showing, it is marked shown and the double-size VIP check is
            // skipped for this shot.
            if (TipsManager.needShow(5)) {
                TipsManager.markShown(5)
            } else {
                // Reads the film from filmPhotoData's current value rather than from bean. A
                // double-size film (doubleSize == 1) with hadCameraSizeChange set, used by a
                // non-VIP user, shows the subscribe prompt and cancels the shot.
                val isDoubleSize = viewModel?.filmPhotoData?.value?.film?.doubleSize == 1
                if (isDoubleSize) {
                    val doubleSizeEnabled = viewModel?.filmPhotoData?.value?.film?.hadCameraSizeChange == true
                    if (doubleSizeEnabled) {
                        val userCenter = Axis.getService(UserCenterService::class.java)
                        if (userCenter != null && !userCenter.isVIP) {
                            lifecycleScope.launch {
                                filmListView?.showVIPProSubscribe()
                            }
                            return@launch
                        }
                    }
                }
            }

            // Every check above passed; startTakePhoto runs its own usage check before shooting.
            startTakePhoto(film)
        }
    }

    //进入相簿
    override fun onFlip() {
        // Opens the album for the current film and does nothing when viewModel has no film.
        if (!AnimationManager.getInstance().isUnlock()) {
            return
        }

        if (hostActivity == null) return
        LogUtils.i("点击进入相册页")

        viewModel?.film?.let { film ->
            val hashMap = HashMap<String, String>()
            hashMap["key1"] = film.tip
            hashMap["key2"] = "Camera"
            StatisticsDispatcher.getInstance().reportWithParams("20001", "1001", hashMap)

            Axis.getService(AlbumService::class.java)?.toAlbum(requireActivity(), film)
        }
    }

    /**
     * Opens the store once animations are unlocked and a host activity exists; onShowEnd does the
     * same.
     */
    override fun onShowStart() {
        if (AnimationManager.getInstance().isUnlock()){
            if (hostActivity == null) {
                return
            }
            if (hostActivity == null) {
                return
            }
            Axis.getService(StoreService::class.java)?.toStore(requireActivity())
        }
    }

    override fun onShowEnd() = onShowStart()

    /**
     * Reports the tap and opens the settings page when unlocked and attached.
     */
    override fun onRefresh() {
        if (AnimationManager.getInstance().isUnlock() && hostActivity != null) {
            StatisticsDispatcher.getInstance().report("90001", "1001")
            Axis.getService(SettingService::class.java)?.toSetting(requireActivity())
        }
    }

    /**
     * Opens the person page; not part of FilmCallback here, so it is called from elsewhere.
     */
    fun onPersonClicked() {
        if (!AnimationManager.getInstance().isUnlock()){
            return
        }
        if (hostActivity == null) return
        val key = arrayOf("key1" to "Filmroll")
        StatisticsDispatcher.getInstance().reportWithParams("50001", "1001", mapOf(*key))

        if (hostActivity == null) {
            return
        }
        Axis.getService(PersonService::class.java)?.toPersonPage(requireActivity())
    }

    /**
     * Opens the album of all films when animations are unlocked.
     */
    override fun onFlipEnd() {
        if (!AnimationManager.getInstance().isUnlock()){
            return
        }

        val key = arrayOf("key1" to "V")
        StatisticsDispatcher.getInstance().reportWithParams("10003", "1002", mapOf(*key))

        Axis.getService(AlbumService::class.java)?.toAllFilmAlbum(requireActivity())
    }

    /**
     * Any error reported by the box views only refreshes the front view's film display.
     */
    override fun onError(throwable: Throwable) {
        view?.findViewById<FilmBoxFrontView>(R.id.mFrontView)
            ?.updateFilmView()
    }

    /**
     * Posts the count as text to the view model; this Int overload is separate from the private
     * Angle overload that rotates the gallery image.
     */
    override fun onAngleChanged(count: Int) {
        viewModel?.textData?.postValue(count.toString())
    }

    /**
     * Hands the tapped list item and its view to checkFilmSelected in a coroutine, while
     * animations are unlocked.
     */
    override fun showFilmPhoto(selectedFilm: FilmPhotoBean, itemView: View) {
        if (!AnimationManager.getInstance().isUnlock()) {
            return
        }
        lifecycleScope.launch {
            checkFilmSelected(this@FilmBoxFragment, selectedFilm, itemView)
        }
    }

    /**
     * Switches from the box inside to the film list. It returns when the list is already visible.
     * Otherwise the inside view plays its exit animation and then the list enters, while the
     * shuttle grows from the current cover position.
     */
    override fun onPathSelected(currentFilmCover: String) {
        if (!AnimationManager.getInstance().isUnlock() || context == null) {
            return
        }
        if (view?.findViewById<FilmBoxListView>(R.id.mFilmListView)!!.visibility == View.VISIBLE) {
            return
        }
        StatisticsDispatcher.getInstance().reportWithParams("10003", "1002", mapOf("key1" to "H"))

        // Read before the animations start, so ListEnterAnimatorListener gets the values as they
        // were at the tap.
        val cameraActivity = hostActivity as? CameraActivity
        val isNewFilmAdded = cameraActivity?.isNewFilmAdded() ?: false
        val isFilmUpdated = cameraActivity?.isFilmUpdated() ?: false

        // Resets item visibility and scrolls to the top, so the first item is where the shuttle
        // lands.
        view?.findViewById<FilmBoxListView>(R.id.mFilmListView)?.setFilmItemVisible()
        view?.findViewById<FilmBoxListView>(R.id.mFilmListView)?.scrollToPosition(0)

        view?.findViewById<FilmBoxInsideView>(R.id.mInsideView)
            ?.startExitAnim(object : FilmBoxInsideView.AnimateListener {
                override fun onAnimateFinished() {
                    view?.findViewById<FilmBoxListView>(R.id.mFilmListView)
                        ?.startEnterAnim(ListEnterAnimatorListener(isNewFilmAdded, isFilmUpdated))
                }
            })

        // 梭子从当前封面位置放大
        view?.findViewById<ImageView>(R.id.mShuttleView)
            ?.animateScale(1.2f, listener = object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator?) {
                    view?.findViewById<ImageView>(R.id.mShuttleView)?.visibility = View.VISIBLE
                    view?.findViewById<ImageView>(R.id.mShuttleView)?.alpha = 1.0f

                    // Lays the shuttle exactly over the current cover before it scales. It takes
                    // the cover's size and x, and y is the cover's top relative to the content
                    // view's top plus a device offset. Example: coverRect.top 900, contentRect.top
                    // 100 and offset 20 give y = 820. The pivot is the cover's centre, so a 300 x
                    // 400 cover gets pivot (150, 200) and the 1.2 scale grows evenly around it.
                    val coverView = view?.findViewById<FilmBoxInsideView>(R.id.mInsideView)
                        ?.coverView ?: return
                    val coverRect = Rect()
                    coverView.getGlobalVisibleRect(coverRect)
                    val contentRect = Rect()
                    contentView!!.getGlobalVisibleRect(contentRect)
                    val shuttleView = view?.findViewById<ImageView>(R.id.mShuttleView) ?: return

                    val offset = DeviceInfo2.computeOffset(coverView.measuredHeight)
                    Glide.with(shuttleView).load(coverView.drawable).into(shuttleView)
                    val layoutParams = shuttleView.layoutParams
                    layoutParams.width = coverView.measuredWidth
                    layoutParams.height = coverView.measuredHeight
                    shuttleView.layoutParams = layoutParams
                    shuttleView.x = coverView.x
                    shuttleView.y = (coverRect.top - contentRect.top) + offset
                    shuttleView.pivotX = (coverView.measuredWidth / 2).toFloat()
                    shuttleView.pivotY = (coverView.measuredHeight / 2).toFloat()
                }
            })
    }

    /**
     * Shows the box inside, then posts the box as closed, hides the shuttle, flips the box to its
     * back and closes it if it is still open. onOpenFilmBox calls it 4 s after an open with a true
     * payload.
     */
    fun showBoxInside() {
        view?.findViewById<FilmBoxInsideView>(R.id.mInsideView)
            ?.startEnterAnim(object : FilmBoxInsideView.AnimateListener {
                override fun onAnimateFinished() {
                    RxBus.getInstance().post(FILM_BOX_STATUS_KEY, false)
                    view?.findViewById<ImageView>(R.id.mShuttleView)
                        ?.visibility = View.GONE
                    flipAnimation?.showBack()
                    view?.findViewById<FrameLayout>(R.id.mFilmBoxView)
                        ?.startAnimation(flipAnimation)
                    if (!boxClosed) {
                        closeBox()
                    }
                }
            })
    }

    /**
     * The layout comes from DeviceAdapter, so each device layout must contain every view id this
     * fragment looks up.
     */
    override fun getLayoutId(): Int {
        return DeviceAdapter.INSTANCE.fragmentFilmLayout
    }

    /**
     * Observers use the fragment as lifecycle owner. viewModel comes from onAttach; if it is null,
     * no observer is added and none of these updates arrive.
     */
    override fun onInitListener() {
        super.onInitListener()
        view?.findViewById<FilmBoxFrontView>(R.id.mFrontView)
            ?.setShutterStatus(true)
        // rotate
        viewModel?.angleData?.observe(this, Observer<Angle> {
            onAngleChanged(it)
        })

        viewModel?.filmListData?.observe(this, Observer<List<Film>> {
            onShortcutsChanged(it)
        })

        viewModel?.filmPhotoListData?.observe(this, Observer<List<FilmPhotoBean>> {
            onFilmBeansChanged(it)
        })

        viewModel?.filmPhotoData?.observe(this, Observer<FilmPhotoBean> {
            onFilmPhotoSelected(it)
        })
    }

    /**
     * Registers this fragment as listener on the three box views, subscribes to bus and Sly
     * events, and watches the box's layout.
     */
    override fun onInitData(savedInstanceState: Bundle?) {
        super.onInitData(savedInstanceState)
        filmListView = findViewById(R.id.mFilmListView) as FilmBoxListView?
        view?.findViewById<FilmBoxFrontView>(R.id.mFrontView)
            ?.setListener(this)
        view?.findViewById<FilmBoxInsideView>(R.id.mInsideView)
            ?.setListener(this)
        view?.findViewById<FilmBoxListView>(R.id.mFilmListView)
            ?.setListener(this)

        subscribeEvents()

        // 监听 view 布局变化
        val filmBoxView = view?.findViewById<FrameLayout>(R.id.mFilmBoxView)
        filmBoxView?.viewTreeObserver
            ?.addOnGlobalLayoutListener(FilmLayoutListener(filmBoxView, this))

        // In light mode the front, inside and box views are 260 dp tall on a pad and 187 dp
        // elsewhere; the back view is 22 dp shorter, so 238 dp or 165 dp.
        if(!DarkModeUtils.isDarkMode){
            val boxHeight = if(DeviceInfo2.isPad()) 260f else 187f
            with(view?.findViewById<FilmBoxFrontView>(R.id.mFrontView)!!){
                val params = layoutParams
                params.height = ScreenUtils.dpToPx(boxHeight)
                layoutParams = params
            }
            with(view?.findViewById<FilmBoxInsideView>(R.id.mInsideView)!!){
                val params = layoutParams
                params.height = ScreenUtils.dpToPx(boxHeight)
                layoutParams = params
            }
            with(view?.findViewById<FrameLayout>(R.id.mFilmBoxView)!!){
                val params = layoutParams
                params.height = ScreenUtils.dpToPx(boxHeight)
                layoutParams = params
            }
            with(view?.findViewById<FilmBoxBackView>(R.id.mBackView)!!){
                val params = layoutParams
                //背面相机盖比正面短 22dp
                params.height = ScreenUtils.dpToPx(boxHeight - 22f)
                layoutParams = params
            }
        }
        // Light mode also switches the top image to the white front cover.
        if(!DarkModeUtils.isDarkMode){
            val imageView = view?.findViewById<ImageView>(R.id.topImg)
            imageView!!.setBackgroundResource(R.mipmap.camera_3dcover_front_white)
        }
    }

    /**
     * Resets the front view's countdown when the app goes to the background.
     */
    @MessageBinding(scheduler = 0)
    fun onMessageEvent(event: ActivityStatusEvent){
        if(event.status == ActivityStatusEvent.Status.BACKGROUND){
            view?.findViewById<FilmBoxFrontView>(R.id.mFrontView)?.apply {
                findViewById<CountDownView>(R.id.count_down)?.reset()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // onAttach runs before the view callbacks, so the observers in onInitListener can see
        // viewModel.
        if (context is FragmentActivity) {
            viewModel = ViewModelProvider(context).get(CameraViewModel::class.java)
        }
    }

    /**
     * Lets the film list refresh if it has pending changes each time the fragment resumes.
     */
    override fun onResume() {
        super.onResume()
        view?.findViewById<FilmBoxListView>(R.id.mFilmListView)
            ?.notifyIfNeed()

    }

    /**
     * Clears the global intercept so a destroy in the middle of an animation does not leave it
     * set, then drops the dialog and every bus and Sly subscription.
     */
    override fun onDestroy() {
        super.onDestroy()
        AnimationManager.getInstance().setIntercepted(false)
        LogUtils.i("box clear")

        filmDialog?.let {
            it.clear()
            filmDialog = null
        }

        subscriptions.dispose()
        Sly.unSubscribe(this)
    }

    /**
     * Hides the film with this tip through the view model while unlocked; a film without a tip is
     * ignored.
     */
    override fun onPhotoLoaded(selectedFilm: FilmPhotoBean) {
        if (!AnimationManager.getInstance().isUnlock()) {
            return
        }

        val id = selectedFilm.film?.tip ?: return
        lifecycleScope.launch {
            viewModel?.hideFilmAsync(id)?.await()
        }
    }

    /**
     * Asks for confirmation before hiding a film. The dialog is built once with fixed buttons:
     * confirm makes the list hide the film, cancel makes it reset. Only the title changes per
     * call.
     */
    override fun onPhotoSaved(filmName: String) {
        if (filmDialog == null && context != null) {
            filmDialog = FimoDialog(requireContext())
                .apply {
                    setContent(getContext().getString(R.string.camera_hide_film_tips))
                    setPositive(R.string.camera_hide_confirm) {
                        filmListView?.confirmHide()
                        filmDialog?.dismiss()
                    }
                    setNegative(R.string.base_cancel) {
                        filmListView?.resetHideFilm()
                        filmDialog?.dismiss()
                    }
                }
        }
        filmDialog?.setTitle(context?.getString(R.string.camera_hide_film, filmName).toString())
        filmDialog?.show()
    }

    /**
     * Shows the loading dialog when CommonService provides one; DownloadDialogListener closes it.
     */
    private fun downloadFilm(film: Film) {
        val dialog = Axis.getService(CommonService::class.java)
            ?.getLoadingDialog(requireActivity())
        dialog?.show()
        FilmZipManager.downloadAndUnZip(film, DownloadDialogListener(dialog))
    }

    /**
     * Disposing the previous set first leaves one subscription per key if this runs again. Open
     * and close events are filtered on AnimationManager's unlock state, so events sent during an
     * animation are dropped rather than queued. Cover changes are never filtered.
     */
    private fun subscribeEvents() {
        Sly.subscribe(this)
        subscriptions.dispose()
        subscriptions = CompositeDisposable()
        subscriptions.add(RxBus.getInstance()
            .getObservable(OPEN_FILM_BOX_KEY)
            .observeOn(AndroidSchedulers.mainThread())
            .filter { t: Any -> canOpenFilmBox(t) }
            .subscribe(object : Consumer<Any> {
                override fun accept(t: Any) {
                    onOpenFilmBox(t)
                }
            }))
        subscriptions.add(RxBus.getInstance()
            .getObservable("CAMERA_KEY_CLOSE_FILM_BOX")
            .observeOn(AndroidSchedulers.mainThread())
            .filter { t: Any -> canCloseFilmBox(t) }
            .subscribe(object : Consumer<Any> {
                override fun accept(t: Any) {
                    onCloseFilmBox(t)
                }
            }))
        subscriptions.add(RxBus.getInstance()
            .getObservable(CHANGE_FILM_COVER_KEY)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Any> {
                override fun accept(t: Any) {
                    onFilmCoverChanged(t)
                }
            }))
    }

    private fun canOpenFilmBox(t: Any): Boolean {
        return AnimationManager.getInstance().isUnlock()
    }

    /**
     * The payload must be a Boolean; any other type makes the cast throw. With true, the inside
     * cover is hidden and showBoxInside runs 4000 ms later.
     */
    private fun onOpenFilmBox(t: Any) {
        openBox()

        if (t as Boolean) {
            view?.findViewById<FilmBoxInsideView>(R.id.mInsideView)
                ?.setFilmCoverVisible(false)
            view?.findViewById<FilmBoxInsideView>(R.id.mInsideView)
                ?.postDelayed({
                    showBoxInside()
                }, 4000L)
        }
    }

    private fun canCloseFilmBox(t: Any?): Boolean {
        return AnimationManager.getInstance().isUnlock()
    }

    /**
     * The payload is not used.
     */
    private fun onCloseFilmBox(t: Any?) {
        closeBox()
    }

    /**
     * Only acts while a shuttle transition from film selection is running; that one is paused and
     * replaced by a 600 ms flight to the new cover, whose end ends the film change as well.
     */
    private fun onFilmCoverChanged(t: Any?) {
        if (shuttleAnimator != null) {
            shuttleAnimator!!.pause()
            shuttleAnimator = null
            val toView =
                view?.findViewById<FilmBoxInsideView>(R.id.mInsideView)?.coverView
                    ?: return
            view?.findViewById<ImageView>(R.id.mShuttleView)?.let {
                val fromView = it
                fromView.startShuttleTransition(
                    contentView as ViewGroup,
                    view?.findViewById<View>(R.id.mShuttleView)!!,
                    toView,
                    600L,
                    0L,
                    object : FilmCoverAnimatorListener() {
                        override fun onAnimationStart(animation: Animator?) {
                            view?.findViewById<FilmBoxInsideView>(R.id.mInsideView)
                                ?.setFilmCoverVisible(false)
                        }
                    })
            }
        }
    }

    /**
     * A null or empty list is ignored. Otherwise the list gets a mutable copy, and non-VIP users
     * see the subscribe prompt.
     */
    private fun onFilmBeansChanged(books: List<FilmPhotoBean>?) {
        lifecycleScope.launch {
            view?.findViewById<FilmBoxListView>(R.id.mFilmListView)
                ?.apply {
                    if (books == null || FP.empty(books)) {
                        return@launch
                    }
                    setData(books.toMutableList())

                    Axis.getService(UserCenterService::class.java)?.run {
                        if (isVIP) {
                            return@run
                        }
                        view?.findViewById<FilmBoxListView>(R.id.mFilmListView)
                            ?.showVIPProSubscribe()
                    }
                }
        }
    }

    /**
     * Starts the total-time record that startShooting ends. It resets the shutter so the cover can
     * slide, shows the film on both views and downloads its files quietly.
     */
    private fun onFilmPhotoSelected(filmPhoto: FilmPhotoBean) {
        // 统计拍照总耗时
        AnalyticsUtils.startRecord("Photo-Total-time")
        // 先重置快门，相机盖可以滑动
        view?.findViewById<FilmBoxFrontView>(R.id.mFrontView)
                ?.setShutterStatus(true)

        view?.findViewById<FilmBoxFrontView>(R.id.mFrontView)
            ?.setFilm(filmPhoto)
        view?.findViewById<FilmBoxInsideView>(R.id.mInsideView)
            ?.setFilm(filmPhoto)

        // 后台默默下载
        downloadFilmIfNeeded(filmPhoto.film)
    }

    /**
     * A null film gives a null URL, which counts as blank, so the non-null assertion below only
     * runs for a film with a URL.
     */
    private fun downloadFilmIfNeeded(film: Film?) {
        if (!film?.ofZipUrl.isNullOrBlank()) {
            FilmZipManager.downloadAndUnZip(film!!, null)
        }
    }

    /**
     * ROTATE_270 and ROTATE_180 are ignored. Any other angle cancels a running rotation and
     * animates from the last written rotationDegree, so a cancelled turn continues from where the
     * image stands. Example: rotationDegree 90 and a new angle of degree 0 animate from 90 to 0
     * over 300 ms.
     */
    private fun onAngleChanged(angle: Angle) {
        if (angle != Angle.ROTATE_270 && angle != Angle.ROTATE_180) {
            if (rotateAnimator.isRunning || rotateAnimator.isStarted) {
                rotateAnimator.cancel()
            }
            rotateAnimator.setFloatValues(rotationDegree, angle.degree)
            rotateAnimator.start()
        }
    }

    /**
     * ShortcutManager needs API 26.
     */
    private fun onShortcutsChanged(films: List<Film>?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            updateShortcuts(films)
        }
    }

    /**
     * Wires the rotation animator: each frame rotates the gallery image and stores the value in
     * rotationDegree for the next start.
     */
    override fun onInitView() {
        super.onInitView()
        boxClosed = true

        rotateAnimator.addUpdateListener { animation ->
            val degree = animation.animatedValue as? Float ?: return@addUpdateListener
            view?.findViewById<ImageView>(R.id.mGalleryImg)?.rotation = degree
            rotationDegree = degree
        }
        rotateAnimator.duration = ANIM_DURATION
        rotateAnimator.interpolator = LinearInterpolator()
    }

    /**
     * Switches to the picked film. It reports the choice and marks the film as changing until
     * FilmCoverAnimatorListener ends. The view model starts using the film, and the inside view
     * gets it with its cover hidden. The list exit then closes the box through
     * ShuttleAnimatorListener, while the shuttle flies from the tapped item to the cover.
     */
    internal suspend fun realFilmSelected(real: FilmPhotoBean, startPosition: View) {
        // 记录胶卷
        val hashMap= HashMap<String,String>()
        hashMap["key1"]=real.film?.tip!!
        StatisticsDispatcher.getInstance().reportWithParams("10003", "1003", hashMap)

        AnimationManager.getInstance().setFilmChanging(true)
        LogUtils.v(TAG, real.toString())
        viewModel?.useFilm(real.film!!.tip, real.film?.isBuy)

        view?.findViewById<FilmBoxInsideView>(R.id.mInsideView)
                ?.setFilmCoverVisible(false)
        view?.findViewById<FilmBoxInsideView>(R.id.mInsideView)
                ?.setFilm(real)

        // 胶卷列表退场动画
        view?.findViewById<FilmBoxListView>(R.id.mFilmListView)
                ?.startExitAnim(ShuttleAnimatorListener())

        startShuttleAnimation(startPosition,
                view?.findViewById<FilmBoxInsideView>(R.id.mInsideView)
                        ?.coverView,
                real,
                FilmCoverAnimatorListener())
    }

    /**
     * The shuttle shows the film's first 2D cover turned 180 degrees. With no target cover, no
     * transition starts. The returned animator is kept so onFilmCoverChanged can pause and replace
     * it.
     */
    private fun startShuttleAnimation(fromView: View,
                                      toView: View?,
                                      real: FilmPhotoBean,
                                      animatorListener: Animator.AnimatorListener) {
        //flip 180°
        if (real.film != null && !FP.empty(real.film!!.cover2d)) {
            view?.findViewById<ImageView>(R.id.mShuttleView)
                    ?.let {
                        Glide.with(it)
                                .load(real.film!!.cover2d[0] as String)
                                .transform(RotateTransformation(180F))
                                .into(view?.findViewById<ImageView>(R.id.mShuttleView)!!)
                    }
        }
        toView ?: return
        view?.findViewById<ImageView>(R.id.mShuttleView)?.let {
            shuttleAnimator = fromView.startShuttleTransition(
                    contentView as ViewGroup,
                    view?.findViewById<View>(R.id.mShuttleView)!!,
                    toView,
                    800L,
                    0L,
                    animatorListener)
        }
    }

    private suspend fun startTakePhoto(film: Film) {
        LogUtils.i("准备开始拍摄")

        // The film usage check runs again here even though onStartAnimation already made it; a
        // refusal here also clears the paused flag.
        val canUse =
            Axis.getService(UserCenterService::class.java)
                ?.checkBeforeUsingFilm(requireActivity(), film) ?: false
        if (!canUse) {
            FeatureFlags.paused = false
            return
        }

        // Starts location when LocationService is available, before the shot.
        Axis.getService(LocationService::class.java)?.run {
            startLocation(requireActivity())
        }

        // 前置闪光灯
        if (shutterController?.isFrontFlashOn == true) {
            shutterController?.onSlideOffset(1f)
            Handler(Looper.getMainLooper())
                .postDelayed({ startShootingIfAttached() }, 500L)
        } else {
            startShooting()
        }
    }

    /**
     * Guards the delayed run: the fragment must still be attached and its activity neither
     * finishing nor destroyed.
     */
    private fun startShootingIfAttached() {
        if (!isDetached && hostActivity != null && !requireActivity().isFinishing &&
            !requireActivity().isDestroyed
        ) {
            startShooting()
        }
    }

    /**
     * Sets FeatureFlags.paused; onPhotoResult clears it on a failed result. The loading indicator
     * shows only when the renderer is missing or not ready, and the cover stays locked while
     * shooting.
     */
    private fun startShooting() {
        LogUtils.i("开始拍摄")
        FeatureFlags.paused = true
        if (cameraApi == null || !cameraApi!!.isReady()) {
            view?.findViewById<FilmBoxFrontView>(R.id.mFrontView)
                ?.setGalleryLoadingVisibility(true)
        } else {
            view?.findViewById<FilmBoxFrontView>(R.id.mFrontView)
                ?.setGalleryLoadingVisibility(false)
        }
        // 拍摄中相机盖不可滑动
        view?.findViewById<FilmBoxFrontView>(R.id.mFrontView)
            ?.setShutterStatus(false)
        if (cameraApi != null) {
            // 统计拍照总耗时
            AnalyticsUtils.endRecord("Photo-Total-time")
            SoundManager.play(R.raw.shutter)
            // Results now come back through onPhotoResult.
            cameraApi?.setResultListener(this)

            val filmName = viewModel?.film?.name
            // A film without a name skips only the stats below; the listener is already set.
            if (filmName.isNullOrEmpty()) return

            if (hostActivity is CameraActivity) {
                val cameraFragment = (hostActivity as CameraActivity).getCameraFragment()
                if (cameraFragment != null) {
                    // key2 is No only when the filter intensity is exactly 0.5; key3 falls back to
                    // "+0.0" and key4 to "0".
                    val map = mapOf(
                        "key1" to viewModel?.film?.tip!!,
                        "key2" to if (cameraFragment.filterIntensity == 0.5f) "No" else "Yes",
                        "key3" to (cameraApi?.getFilterName() ?: "+0.0"),
                        "key4" to (view?.findViewById<FilmBoxFrontView>(R.id.mFrontView)
                            ?.getCurrentSecond()?.toString() ?: "0"),
                        "key5" to if (cameraFragment.facing == FacingMode.FACING_BACK) "back" else "front",
                        "key6" to if (cameraFragment.flashMode == FlashMode.FLASH_ON) "on" else "off",
                        "key7" to cameraFragment.ratio.toString(),
                    )

                    StatisticsDispatcher.getInstance().reportWithParams("10002", "1001", map)
                }
            }
        }
    }

    /**
     * Does nothing when the box is already open. boxClosed is set false before the views are
     * looked up. The flip uses a hardware layer, and the FlipAnimation is created on first use.
     */
    fun openBox() {
        if (!boxClosed) return
        view?.findViewById<FilmBoxListView>(R.id.mFilmListView)
            ?.handleForBannerNewTip()

        // 把全局启动动画置为拦截
        AnimationManager.getInstance().setIntercepted(true)

        boxClosed = false
        view?.findViewById<FilmBoxFrontView>(R.id.mFrontView)
            ?: return
        view?.findViewById<FilmBoxBackView>(R.id.mBackView)
            ?: return

        view?.findViewById<FrameLayout>(R.id.mFilmBoxView)
            ?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        checkBoxFlipAnim()
        flipAnimation?.showFront()
        view?.findViewById<FrameLayout>(R.id.mFilmBoxView)
            ?.startAnimation(flipAnimation)
        // 设置仓门已打开的标志位
        RxBus.getInstance().post(FILM_BOX_STATUS_KEY, true)
    }

    /**
     * Marks the box closed without animating, leaves edit mode and sets AnimationManager back to
     * ready.
     */
    fun resetBox() {
        boxClosed = true
        setEditMode(false)
        // 全局启动动画置为 ready 状态
        AnimationManager.getInstance().reset()
    }

    /**
     * Attached to the list exit in realFilmSelected: hides the shuttle, then closes the box.
     */
    private inner class ShuttleAnimatorListener : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator?) {
            view?.findViewById<ImageView>(R.id.mShuttleView)
                    ?.visibility = View.INVISIBLE
            // 旋转并关闭箱盖
            closeBox()
        }
    }

    /**
     * Open so onFilmCoverChanged can add a start override that hides the cover while the shuttle
     * flies.
     */
    private open inner class FilmCoverAnimatorListener : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator?) {
            view?.findViewById<FilmBoxInsideView>(R.id.mInsideView)
                    ?.setFilmCoverVisible(true)
            // The shuttle has reached the new film's cover: the film change is over.
            AnimationManager.getInstance().setFilmChanging(false)
        }
    }

    /**
     * Holds the film flags read in onPathSelected before the animations began.
     */
    private inner class ListEnterAnimatorListener(
        private val isNewFilmAdded: Boolean,
        private val isFilmUpdated: Boolean
    ) : FilmBoxListView.ItemAnimationListener {
        override fun onAnimate(firstItemView: View, scale: Float, listOffset: Int) {
            // The shuttle moves onto the list's first item and hands over to it; then the list and
            // the box inside take taps again.
            CurrentFilmCoverAnimateListener(this@FilmBoxFragment, isNewFilmAdded, isFilmUpdated)
                .onAnimate(firstItemView, scale, listOffset)
            // Only a new or updated film asks the list to refresh after the hand-over.
            if (isNewFilmAdded || isFilmUpdated) {
                view?.findViewById<FilmBoxListView>(R.id.mFilmListView)
                    ?.notifyIfNeed()
            }
        }
    }

    /**
     * False when the view or list is gone.
     */
    fun isEditMode(): Boolean {
        return view?.findViewById<FilmBoxListView>(R.id.mFilmListView)
                ?.isEditMode ?: false
    }

    fun isBoxOpen(): Boolean {
        return !boxClosed
    }

    /**
     * In edit mode a close only leaves edit mode and the box stays open. Otherwise, once the
     * fragment is resumed, a visible list exits first and CloseBoxAnimatorListener calls closeBox
     * again. With no visible list, the box flips to its back and the closed status is posted.
     */
    fun closeBox() {
        if (isEditMode()) {
            setEditMode(false)
            return
        }

        if (boxClosed) {
            return
        }
        lifecycleScope.launchWhenResumed {
            boxClosed = true

            AnimationManager.getInstance().setIntercepted(true)

            if (view?.findViewById<FilmBoxListView>(R.id.mFilmListView)
                ?.visibility == View.VISIBLE
            ) {
                view?.findViewById<FilmBoxListView>(R.id.mFilmListView)
                    ?.startExitAnim(CloseBoxAnimatorListener(this@FilmBoxFragment))
            } else {
                // flipAnimation is null until openBox has run once; then there is nothing to flip,
                // so the intercept set above is cleared at once.
                if (flipAnimation == null) {
                    AnimationManager.getInstance().setIntercepted(false)
                } else {
                    flipAnimation!!.showBack()
                    view?.findViewById<FrameLayout>(R.id.mFilmBoxView)
                        ?.startAnimation(flipAnimation)
                }
                RxBus.getInstance().post(FILM_BOX_STATUS_KEY, false)
            }
        }
    }

    fun setEditMode(editMode: Boolean) {
        view?.findViewById<FilmBoxListView>(R.id.mFilmListView)
            ?.isEditMode = editMode
    }

    fun setCameraApi(cameraApi: PhotoRenderer) {
        this.cameraApi = cameraApi
    }

    fun setShutterController(controller: ShutterController) {
        shutterController = controller
    }

    /**
     * The public var cameraListener already has a JVM setter named setCameraListener with the same
     * signature, so this method needs another JVM name; Java callers use applyCameraListener.
     */
    @JvmName("applyCameraListener")
    fun setCameraListener(listener: PreviewStateListener) {
        cameraListener = listener
    }

    fun dismissVipSubscribe() {
        view?.findViewById<FilmBoxListView>(R.id.mFilmListView)
            ?.dismissVipProSubscribe()
    }

    /**
     * Builds the flip once from the front and back views. Start sets the global intercept and end
     * clears it, each followed by its check helper. At the end the camera controls get boxClosed,
     * so they are enabled after a closing flip and disabled after an opening one.
     */
    private fun checkBoxFlipAnim() {
        if (flipAnimation == null) {
            val front = requireView().findViewById<View>(R.id.mFrontView)
            val back = requireView().findViewById<View>(R.id.mBackView)
            flipAnimation = FlipAnimation(front, back)
            flipAnimation?.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    lifecycleScope.launch {
                        AnimationManager.getInstance().setIntercepted(true)
                        checkBoxFlipAnimStart(this@FilmBoxFragment)
                    }
                }

                override fun onAnimationEnd(animation: Animation) {
                    lifecycleScope.launch {
                        AnimationManager.getInstance().setIntercepted(false)
                        checkBoxFlipAnimEnd(this@FilmBoxFragment)
                        cameraListener?.onEnabledChanged(boxClosed)
                    }
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
        }
    }

    /**
     * Closes the loading dialog on the first callback; the dialog may be null when the common
     * service is absent.
     */
    private class DownloadDialogListener(private val mDialog: Dialog?) : FilmDownloadZipListener {
        override fun onDownloadFail(film: Film, failMsg: String?) {
            LogUtils.i("download start fail")
            dismissIfNeeded()
        }

        /**
         * Progress also dismisses, so the dialog closes at the first progress report, before the
         * download is done.
         */
        override fun onDownloadProgress(film: Film, progress: Int) {
            dismissIfNeeded()
        }

        override fun onDownloadSuccess(film: Film) {
            LogUtils.i("download success, film ${film.tip}")
            dismissIfNeeded()
        }

        override fun onUnZipFail(film: Film, failMsg: String?) {
            LogUtils.i("unzip start fail")
            dismissIfNeeded()
        }

        override fun onUnZipSuccess(film: Film) {
            LogUtils.i("unzip success, film ${film.tip}")
            dismissIfNeeded()
        }

        private fun dismissIfNeeded() {
            mDialog?.dismiss()
        }
    }

    /**
     * Calls closeBox again after the list exit animation, with the list hidden and the box still
     * open, so that second call flips the box closed.
     */
    private class CloseBoxAnimatorListener(val fragment: FilmBoxFragment) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animator: Animator?) {
            fragment.view?.findViewById<FilmBoxListView>(R.id.mFilmListView)?.visibility = View.GONE
            // closeBox set boxClosed to true and returns early when it is true, so it is set false
            // here for the second call to reach the flip.
            fragment.boxClosed = false
            fragment.closeBox()
        }
    }

    /**
     * Never removed from the view tree observer, so it runs on every layout pass of the box view.
     */
    private class FilmLayoutListener(
        private val filmBoxView: View,
        private val fragment: FilmBoxFragment
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            fragment.pendingIndex = filmBoxView.height
        }
    }

    /**
     * Mirrors the film list into dynamic shortcuts. A null or empty list removes them all. A film
     * is skipped when it lacks a name, tip, 2D cover or thumbnail. Each shortcut's id is the film
     * tip, and its view intent carries the tip. Exceptions from ShortcutManager are reported and
     * swallowed.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun updateShortcuts(filmList: List<Film>?) {
        val shortcutManager = context?.getSystemService(ShortcutManager::class.java) ?: return
        if (filmList.isNullOrEmpty()) {
            try {
                shortcutManager.removeAllDynamicShortcuts()
            } catch (e: Exception) {
                BuglyHelper.reportException(e)
            }
            return
        }
        // 最大shortcut
        var maxShortcutCountPerActivity = 0
        try {
            // If reading the limit fails it stays 0, and the update below then removes all
            // shortcuts.
            maxShortcutCountPerActivity = shortcutManager.maxShortcutCountPerActivity
        } catch (e: Exception) {
            BuglyHelper.reportException(e)
        }

        // shortcut需要展现的胶卷
        val shortFilmList = ArrayList<ShortcutInfo>()
        for (film in filmList) {
            // tagName wins when it is set; otherwise the name is used.
            val filmName =
                if (film.tagName.isNullOrEmpty()) film.name else film.tagName
            if (filmName == null || film.tip == "" || film.tip == null) {
                continue
            }
            if (FP.empty(film.cover2d)) {
                continue
            }
            val builder = ShortcutInfo.Builder(context, film.tip)
                .setShortLabel(filmName)
            // The thumbnail is requested at 500 dp converted to pixels.
            val drawable =
                ThumbnailLoader.createThumbnail(
                    film.cover2d[0] as String,
                    size = AutoSizeUtils.dp2px(RuntimeContext.getAppContext(), 500f)
                )
            if (drawable == null) {
                continue
            }
            val icon = Icon.createWithBitmap(drawable)
            shortFilmList.add(builder.setIcon(icon)
                .setIntent(Intent(Intent.ACTION_VIEW,
                    Uri.parse("camera://app.example?type=useFilm&tip=" + film.tip)))
                .build()
            )
        }

        // 更新胶卷
        try {
            if (shortFilmList.isEmpty() || maxShortcutCountPerActivity == 0) {
                shortcutManager.removeAllDynamicShortcuts()
            } else {
                // Keeps the first entries up to the limit: with 10 usable films and a limit of 4,
                // only the first 4 are shown.
                val dynamicShortCuts = shortFilmList.take(maxShortcutCountPerActivity)
                shortcutManager.dynamicShortcuts = dynamicShortCuts
            }
        } catch (e: Exception) {
            BuglyHelper.reportException(e)
        }
    }

    /**
     * Only FimoException is forwarded on CAMERA_KEY_EXCEPTION; any other exception is dropped.
     */
    private fun reportRenderException(e: Exception){
        if (e is FimoException) {
            LogUtils.d("拍摄页发送内部错误： " + e.message + ", type: " + e.errorType)
            RxBus.getInstance().post("CAMERA_KEY_EXCEPTION", e)
        }
    }

    override fun onPhotoResult(list: ArrayList<RenderOrgPhoto>, bl: Boolean) {
        // A failed capture hides the loading indicator, unlocks the cover and clears
        // FeatureFlags.paused.
        if (!bl) {
            view?.findViewById<FilmBoxFrontView>(R.id.mFrontView)
                ?.setGalleryLoadingVisibility(false)
            // 重置相机盖是否可以滑动
            view?.findViewById<FilmBoxFrontView>(R.id.mFrontView)
                ?.setShutterStatus(true)
            FeatureFlags.paused = false
            return
        }
        // An empty successful result returns without resetting anything.
        if (list.isEmpty()) return
        // A single missing file aborts the whole result after the same reset as a failed capture,
        // because this return leaves onPhotoResult rather than the lambda.
        list.forEach {
            if (!File(it.path).exists()) {
                onPhotoResult(list, false)
                return
            }
        }
        if (hostActivity == null) return
        if (viewModel?.filmPhoto == null) return

        // 渲染使用参数的副本
        val option = viewModel?.params?.clone() as? HashMap<String, String>
        if (viewModel?.film?.isTse50Film == true && option != null) {
            val key = Tse50FilmRenderHelper.cameraAngleKey
            // A missing angle becomes 0f, stored as "0.0".
            val value = (viewModel?.angle?.degree ?: 0f).toString()
            option.put(key, value)
        }

        // This IO coroutine is not tied to the fragment lifecycle. If the fragment is detached,
        // requireActivity throws inside the try and reportRenderException drops that exception.
        CoroutineScope(Dispatchers.IO).launch {
                try {
                    val renderService = Axis.getService(RenderPictureService::class.java)
                    if (renderService != null) {
                        val activity = requireActivity()
                        val photoBean = viewModel?.filmPhotoData ?: return@launch
                        renderService.render(
                            activity,
                            photoBean,
                            list,
                            true,
                            1,
                            option
                        )?.await()
                    }
                    // Reported after a render, and also when RenderPictureService is missing; a
                    // render that throws skips it.
                    StatisticsDispatcher.getInstance().reportWithParams(
                        "99001", "1001",
                        mapOf("key1" to viewModel?.filmData?.value?.tip,
                            "key2" to "Camera")
                    )
                } catch (e : Exception){
                    reportRenderException(e)
                }
            }
    }

}
