/*
 * Builds a long picture from a film and a list of photos, then lets the user save it to the album
 * or share it. onCreate reads the extras, starts a looping scan animation over the loading pattern
 * and, in a lifecycle coroutine, looks up the film, creates the builder class named by the style
 * extra by reflection, draws it into a bitmap and adds that bitmap to the scroller. The first
 * animation repeat after the image is in place hides the loading overlay. Save and share write the
 * bitmap from LordeVoView.cut() to one temp JPEG on an IO coroutine, then finish on the main
 * thread. generateJob is shared by onClick and onDestroy as a busy marker, and onDestroy cancels
 * it and posts deletion of the temp file.
 */
package com.pririvia.camera.lordevo.page

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import app.thread2.DelayedTasks
import app.camera.util.BitmapFileWriter
import app.camera.util.BuglyHelper
import app.camera.util.ScreenUtils
import app.camera.util.StatusBarUtils
import share.util.ShareUtils
import app.device.PhotoSaver
import ui.toast.FimoToast as AppToast
import app.stats.StatisticsDispatcher
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.pririvia.camera.base.activity.BaseActivity
import com.pririvia.camera.base.util.AppCacheFileUtils
import com.pririvia.camera.common.util.VibrateUtils
import com.pririvia.camera.common.util.exception.FimoResultType
import com.pririvia.camera.common.widget.ProgressDialog
import com.pririvia.camera.data.api.DataService
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.Photo
import com.pririvia.camera.lordevo.R
import com.pririvia.camera.lordevo.builder.LordeVoBaseBuilder
import com.pririvia.camera.lordevo.widget.LordeVoView
import com.pririvia.camera.sharelibrary.dialog.ShareDialog
import io.reactivex.rxjava3.disposables.Disposable
import kotlinx.android.synthetic.main.longpic_activity_long_picture_generate.*
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.ArrayList
import tv.athena.core.axis.Axis

class LordeVoGenerateActivity : BaseActivity() {
    companion object LAUNCHER {
        /**
         * The style string must name a class that onCreate can load by reflection. The photos
         * travel as a Serializable extra, and the activity is started for result with request code
         * 10.
         */
        fun start(activity: Activity, film: Film, photos: ArrayList<Photo>, style: String) {
            val intent = Intent(activity, LordeVoGenerateActivity::class.java).apply {
                putExtra("ext_film_tip", film.tip)
                putExtra("ext_imgs", photos)
                putExtra("ext_styles", style)
            }
            activity.startActivityForResult(intent, 10)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.longpic_activity_long_picture_generate
    }

    override fun onLayoutReady() {

    }

    private var lordeVoView: LordeVoView? = null
    /**
     * Non-null while a save or share is running. Each job clears it on the main thread, the same
     * thread that reads it in onClick.
     */
    private var generateJob: Job? = null
    private var loadingTask: Disposable? = null
    private var scanAnimation: TranslateAnimation? = null
    private var progressDialog: ProgressDialog? = null
    private var shareDialog: ShareDialog? = null
    /**
     * Filled from the extras in onCreate and sent with the save and share statistics events.
     */
    private var filmTip: String? = ""
    private var styles: String? = ""

    fun onClick(view: View) {
        // While a job runs, every button, confirm included, only shows the wait toast.
        if (generateJob != null) {
            AppToast.showWithContext(this@LordeVoGenerateActivity, R.string.longpic_please_wait)
            return
        }
        when (view.id) {
            R.id.confirm -> {
                LogUtils.i("长图生成页:点击完成")
                // The result is set before onBackPressed so that the caller receives RESULT_OK.
                setResult(Activity.RESULT_OK)
                onBackPressed()
                generateJob = null
            }
            // lordeVoView is only assigned after the build succeeds, so until then a tap on save
            // does nothing.
            R.id.save -> lordeVoView?.let { view ->
                LogUtils.i("长图生成页:点击保存")
                // 20005 埋点，1003 点击保存
                StatisticsDispatcher.getInstance().logEventWithParams("20005", "1003",
                        hashMapOf(
                                "key1" to (filmTip ?: ""),
                                "key2" to styles
                        ))
                progressDialog?.showNow(R.string.longpic_saving, R.string.longpic_save_success)
                progressDialog?.setMaxWaiting()

                // The job runs in its own CoroutineScope and not in lifecycleScope, so only
                // onDestroy's explicit cancel stops it.
                generateJob = CoroutineScope(Dispatchers.IO).launch {
                    val bmp = view.cut()
                    // saveBitmap skips writing when the file already exists. After a first save or
                    // share, later taps still call cut() but reuse the same JPEG.
                    saveBitmap(bmp)
                    val result = PhotoSaver.savePathToAlbum(this@LordeVoGenerateActivity, tempFilePath)
                    withContext(Dispatchers.Main) {
                        if (result.state == FimoResultType.Success) {
                            LogUtils.i("长图生成页:保存成功")
                            progressDialog?.setMaxWaiting(0L)
                        } else {
                            LogUtils.i("长图生成页:保存失败, $result")
                            // An empty or null message gives just "保存失败". A message such as "no
                            // space" gives "保存失败，no space".
                            val resultText = if (result.message.isNullOrEmpty()) {
                                "保存失败"
                            } else {
                                "保存失败，${result.message}"
                            }
                            AppToast.showMessage(resultText)
                            progressDialog?.close()
                        }

                        generateJob = null
                    }
                }
            }
            R.id.share -> {
                // When offline, it returns before any dialog or job starts.
                if (!NetworkUtils.isConnected()) {
                    AppToast.showResource(R.string.common_check_network_for_share)
                    return
                }
                lordeVoView?.let { view ->
                    progressDialog?.showNow(R.string.longpic_generating, R.string.longpic_generated)
                    progressDialog?.setMaxWaiting()
                    generateJob = CoroutineScope(Dispatchers.IO).launch {
                        val bmp = view.cut()
                        saveBitmap(bmp)
                        withContext(Dispatchers.Main) {
                            shareDialog?.setShareImg(tempFilePath)?.show()
                            progressDialog?.setMaxWaiting(0L)
                            // The busy marker is cleared before the statistics event is logged.
                            generateJob = null
                            // 20005 埋点，1004 点击分享
                            StatisticsDispatcher.getInstance().logEventWithParams("20005", "1004",
                                    hashMapOf(
                                            "key1" to (filmTip ?: ""),
                                            "key2" to styles
                                    ))
                        }
                    }
                }
            }
            else -> {
                //no-op
            }
        }
    }

    /**
     * Failures are reported to BuglyHelper and swallowed, because this runs from onDestroy through
     * a posted task.
     */
    private fun deleteTempFile() {
        try {
            val file = File(tempFilePath)
            if (file.exists()) {
                file.delete()
            }
        } catch (e: Exception) {
            BuglyHelper.reportException(e)
        }
    }

    /**
     * Computed once when the activity object is constructed. The millisecond timestamp gives each
     * instance its own file, shared by save, share and deleteTempFile.
     */
    private val tempFilePath = AppCacheFileUtils.j("temp").absolutePath + File.separator + "FIMO_LONG_PICTURE_${System.currentTimeMillis()}.JPG"

    /**
     * Called from the IO jobs. An existing file is never overwritten.
     */
    fun saveBitmap(bitmap: Bitmap) {
        val file = File(tempFilePath)
        if (!file.exists()) {
            BitmapFileWriter.saveJpeg(bitmap, tempFilePath)
        }
    }

    //region 生命周期 -------------------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        LogUtils.i("进入长图选择页")
        // The glow listener below reuses the same 0.88 factor.
        card?.scaleX = 0.88f
        card?.scaleY = 0.88f
        shareDialog = ShareDialog(this@LordeVoGenerateActivity)

        // Waits for a layout pass in which both the scroller and the glow have size, then removes
        // itself so the glow is scaled only once.
        scroller?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (scroller?.measuredHeight == 0 || print_glow?.measuredWidth == 0) {
                    return
                }

                val offSet = ScreenUtils.dpToPx(50f).toInt()
                print_glow?.apply {
                    pivotX = (measuredWidth / 2).toFloat()
                    pivotY = (measuredHeight / 2).toFloat()
                    card?.let {
                        // Widens the glow to the scaled card plus 50dp, around its centre pivot.
                        // For example, with a 1000px card, a 1000px glow and 150px for 50dp,
                        // scaleX = (880 + 150) / 1000 = 1.03.
                        scaleX = (it.measuredWidth * 0.88f + offSet) / measuredWidth
                    }
                    // Height follows the scroller, not the card.
                    scaleY = (scroller.measuredHeight * 0.88f + offSet) / measuredHeight
                }
                scroller?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            }
        })

        // Only when the back view reports a top safe inset does the safe_top spacer get the status
        // bar height.
        if (StatusBarUtils.getSafeInsetTop(back) > 0) {
            val layoutParams = safe_top?.layoutParams
            layoutParams?.height = StatusBarUtils.getStatusBarHeight()
        }

        loading_pattern?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (loading_pattern?.measuredHeight == 0) {
                    return
                }

                // The bar travels 380dp minus its own height, so its bottom edge stops at 380dp.
                // For example, 760px − 40px = 720px.
                val animation = TranslateAnimation(0f, 0f, 0f, ScreenUtils.dpToPx(380f) - (scan?.measuredHeight?.toFloat() ?: 0f))

                animation.apply {
                    repeatCount = Animation.INFINITE
                    duration = 2000
                    interpolator = AccelerateDecelerateInterpolator()

                    setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationRepeat(animation: Animation?) {
                            // This is the activity's counter, not the animation's repeatCount. It
                            // starts at 0, so the check reduces to imageLoaded, and the overlay
                            // hides at the first 2000 ms boundary after the image loads. An image
                            // ready at 3.5 s hides at about 4 s.
                            if (++this@LordeVoGenerateActivity.repeatCount > 0 && imageLoaded) {
                                hideLoading()
                            }
                        }

                        override fun onAnimationEnd(animation: Animation?) {

                        }

                        override fun onAnimationStart(animation: Animation?) {

                        }
                    })
                }

                // hideLoading and onDestroy cancel this vibration.
                DelayedTasks.postDelayed({
                    VibrateUtils.vibrator.vibrate(VibrateUtils.VibrateType.VibrateMakeLordeVo)
                }, 200L)

                scan?.startAnimation(animation)
                scanAnimation = animation
                loading_pattern?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            }
        })

        filmTip = intent.getStringExtra("ext_film_tip") ?: ""
        styles = intent.getStringExtra("ext_styles") ?: ""
        // Missing photos fall back to an empty list, which is handed to the builder constructor.
        val imgs = intent.getSerializableExtra("ext_imgs") ?: ArrayList<Photo>()

        // Only exceptions thrown while launching reach this catch. Failures inside the build are
        // handled by the inner try.
        try {
            lifecycleScope.launch {
                // If the service, the view model or the film is null, the coroutine returns
                // without finishing the activity. imageLoaded then stays false, so the overlay is
                // never hidden.
                val film = Axis.getService(DataService::class.java)
                        ?.getCommonViewModel(this@LordeVoGenerateActivity)
                        ?.queryFilmByTipAsync(filmTip!!)
                        ?.await()
                        ?: return@launch
                imageLoaded = false
                var builder: LordeVoBaseBuilder? = null
                var bmp: Bitmap? = null

                try {
                withContext(Dispatchers.IO) {
                    // styles is a fully qualified class name. That class must be a
                    // LordeVoBaseBuilder with a (Context, Film, ArrayList) constructor.
                    val builderClass = Class.forName(styles)
                    // The constructor must declare exactly (Context, Film, ArrayList). Any other
                    // signature throws and lands in the catch below.
                    val con = builderClass.getDeclaredConstructor(Context::class.java, Film::class.java, ArrayList::class.java)
                    val newBuilder = con.newInstance(this@LordeVoGenerateActivity, film, imgs) as LordeVoBaseBuilder

                    // The builder's dimensions are truncated by toInt, so a width of 1080.7
                    // becomes 1080.
                    bmp = Bitmap.createBitmap(
                            newBuilder.mWidth.toInt(),
                            newBuilder.mHeight.toInt(),
                            Bitmap.Config.ARGB_8888
                    )
                    val canvas = Canvas(bmp!!)
                    newBuilder.draw(canvas)
                    // builder is assigned last, so any earlier exception leaves it null.
                    builder = newBuilder
                }
                } catch (e: Exception) {
                    // Cancellation is rethrown so that a destroyed lifecycle stops the coroutine
                    // instead of being reported as an error.
                    if (e is CancellationException) throw e
                    BuglyHelper.reportException(e)
                }

                if (builder == null || bmp == null) {
                    LogUtils.d("builder: ${builder == null}, bmp: ${bmp == null}")
                    // A failed build closes the page rather than leaving the loading screen up.
                    finish()
                    return@launch
                }

                // lordeVoView stays null until this point, so save and share do nothing before
                // the picture is built.
                lordeVoView = LordeVoView(this@LordeVoGenerateActivity, builder!!)
                val imageView = ImageView(this@LordeVoGenerateActivity).apply {
                    // Keeps the bitmap's aspect ratio when the ImageView is sized to the
                    // scroller's width.
                    adjustViewBounds = true
                    setImageBitmap(bmp)
                }
                scroller?.addView(imageView)
                // This lets the next animation repeat call hideLoading.
                imageLoaded = true
            }
        } catch (e: Exception) {
            BuglyHelper.reportException(e)
        }

        // Created at the end of onCreate. Save and share reach it through safe calls.
        progressDialog = ProgressDialog(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A save or share still running is cancelled here, because it is not tied to the
        // lifecycle.
        generateJob?.apply {
            if (isActive) {
                cancel()
            }
            generateJob = null
        }
        VibrateUtils.vibrator.cancelVibration()
        LogUtils.i("退出长图生成页")
        // Deletion is posted instead of run inline. It removes whichever JPEG save or share wrote.
        DelayedTasks.post { deleteTempFile() }
        shareDialog = null
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the visible share targets are refreshed after the user returns
        // from another app.
        shareDialog?.setShowItem(ShareUtils.getShareFlags(this))
    }
    //endregion

    private var repeatCount = 0
    private var imageLoaded = false
    /**
     * Stops the vibration and the scan, fades the scroller to full opacity over 150 ms, and
     * removes the loading overlay.
     */
    private fun hideLoading() {
        VibrateUtils.vibrator.cancelVibration()
        scan?.clearAnimation()
        scroller?.animate()?.alpha(1f)?.setDuration(150)?.start()
        loading?.visibility = View.GONE
        loadingTask = null
    }
}
