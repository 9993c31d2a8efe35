/*
 * Shows one image in a circular crop area, where the user can move, scale and rotate it, and saves
 * the crop when confirm is tapped. onCreate takes the GestureCropImageView and OverlayView from
 * the CropView, registers transformListener, styles the overlay in configureViews, and only then
 * loads the first input uri together with the output uri from the extras. cropAndSave hands the
 * work to the image view and gets the outcome through CropResultCallbackApi, which sets this
 * page's result and, on success, leaves through backPressAction. Missing extras or a load error
 * set result code 96 with the throwable under the error extra and finish the page.
 */
package com.pririvia.camera.gallery.crop

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import ui.toast.FimoToast as AppToast
import app.camera.base.module.crop.callback.CropResultCallbackApi
import app.camera.util.BuglyHelper
import app.camera.util.StatusBarUtils
import com.pririvia.camera.gallery.R
import com.pririvia.camera.gallery.crop.widget.CropView
import com.pririvia.camera.gallery.crop.widget.GestureCropImageView
import com.pririvia.camera.gallery.crop.widget.OverlayView
import com.pririvia.camera.gallery.crop.widget.TransformImageView

/**
 * 圆形头像裁剪页
 **/
class AvatarCircleCropActivity : BaseCropActivity() {

    private var gestureCropImageView: GestureCropImageView? = null
    private var overlayView: OverlayView? = null
    private var outputUri: Uri? = null

    /**
     * The same 300 value is passed to setMaxSize as both the width and the height limit.
     */
    private val maxSize: Float = 300.toFloat()

    /**
     * Built in onCreate and run only from the crop success callback.
     */
    private var backPressAction: Runnable? = null

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        gestureCropImageView = findViewById<CropView>(R.id.crop_view)?.gestureCropImageView
        overlayView = findViewById<CropView>(R.id.crop_view)?.overlayView
        gestureCropImageView?.setMaxSize(maxSize, maxSize)
        //布局完成后再设置状态栏占位高度
        findViewById<ImageView?>(R.id.status_bar)?.apply {
            // post defers the work until after layout, so the width read in applyStatusBarHeight
            // is the measured width rather than zero.
            post {
                applyStatusBarHeight()
            }
        }
        //裁剪完成后退出页面
        backPressAction = Runnable {
            try {
                // If onBackPressed throws, finish still closes the page, so a finished crop never
                // leaves it open.
                onBackPressed()
            } catch (e: Exception) {
                finish()
            }
        }
        //头像 圆形显示
        gestureCropImageView?.setWantCircle(true)
        // The listener is registered before readIntentExtras calls setImageUri, so the load
        // callbacks are delivered to it.
        gestureCropImageView?.setTransformImageListenr(transformListener)
        configureViews()
        readIntentExtras(intent)
        findViewById<TextView>(R.id.confirm).apply {
            setOnClickListener {
                onConfirmClick(it)
            }
        }
        findViewById<ImageView?>(R.id.back)?.apply {
            setOnClickListener {
                onBackClick(it)
            }
        }

    }

    private val layoutId = R.layout.gallery_activity_avatar_circle_crop

    private val compressFormat = Bitmap.CompressFormat.PNG
    private val compressQuality = 90

    private fun onConfirmClick(view: View) {
        //裁剪期间禁止再次点击
        findViewById<TextView?>(R.id.confirm)?.apply {
            // Both buttons stop taking clicks so that a second tap cannot start another crop while
            // the first is running.
            isClickable = false
        }
        findViewById<ImageView?>(R.id.back)?.apply {
            isClickable = false
        }
        cropAndSave()
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun applyStatusBarHeight() {
        findViewById<ImageView?>(R.id.status_bar)?.apply {
            setViewSize(this, width, StatusBarUtils.getStatusBarHeight())
        }
    }

    private fun readIntentExtras(intent: Intent) {
        val uris: ArrayList<Uri>? =
            intent.getParcelableArrayListExtra("com.pririvia.camera.input.ArrayList")
        outputUri = intent.getParcelableExtra("com.pririvia.camera.crop.OutputUri")
        //缺少输入或输出路径
        if (uris == null || uris.isEmpty() || outputUri == null) {
            setErrorResult(NullPointerException("兄弟，输入和输出路径都得指定才行"))
            finish()
            return
        } else {
            try {
                //输入是一个列表，头像只取第一张
                val inputUri = uris[0]
                gestureCropImageView?.setImageUri(inputUri, outputUri)
            } catch (e: java.lang.Exception) {
                setErrorResult(e)
                finish()
            }
        }
    }


    private fun setViewSize(
        view: View,
        width: Int,
        height: Int
    ) {
        val params: ViewGroup.LayoutParams
        // A view with no layout params gets fresh ones; otherwise the existing params are changed
        // in place and assigned back so that the view requests a new layout.
        if (view.layoutParams == null) {
            params = ViewGroup.LayoutParams(
                width, height
            )
        } else {
            view.layoutParams.width = width
            view.layoutParams.height = height
            params = view.layoutParams
        }
        view.layoutParams = params
    }

    private fun setErrorResult(throwable: Throwable) {
        setResult(
            96,
            Intent().putExtra("com.pririvia.camera.crop.Error", throwable)
        )
    }

    private fun cropAndSave() {
        // cropAndSaveImage receives the PNG format and the quality value 90 from the fields above
        // and reports back through the callback below.
        gestureCropImageView?.cropAndSaveImage(
            compressFormat, compressQuality,
            object : CropResultCallbackApi {
                override fun onFailure(throwable: Throwable) {
                    // A failure shows a toast, reports the throwable through BuglyHelper and sets
                    // code 96, but the page stays open.
                    AppToast.showWithContext(
                        this@AvatarCircleCropActivity,
                        R.string.gallery_import_img_fail
                    )
                    BuglyHelper.reportException(throwable)
                    setResult(
                        96,
                        Intent().putExtra("com.pririvia.camera.crop.Error", throwable)
                    )
                }

                override fun onSuccess(
                    resultUri: Uri,
                    offsetX: Int,
                    offsetY: Int,
                    imageWidth: Int,
                    imageHeight: Int
                ) {
                    // Only a result code is set here; resultUri and the offsets and size passed in
                    // are not put into the result.
                    if (outputUri == null) {
                        setResult(
                            96,
                            Intent()
                        )
                    } else {
                        setResult(RESULT_OK)
                    }
                    backPressAction?.run()
                }

            }
        )
    }

    private val transformListener: TransformImageView.TransformImageListener = object : TransformImageView.TransformImageListener {
        override fun onRotate(rotateAngle: Float) {}
        override fun onLoadComplete() {
            // Once the image is ready, cropView fades to full opacity over 300 ms on an
            // accelerating curve.
            val animator = cropView?.animate()?.alpha(
                1f
            )?.setDuration(300)

            animator?.setInterpolator(AccelerateInterpolator())
            gestureCropImageView?.setImageToWrapCropBoundsAnimaDuration(500)
            // An aspect ratio of 1.0 makes the crop box equal in width and height, matching the
            // circular display.
            gestureCropImageView?.setTargetAspectRatio(1.0f)
        }

        override fun onLoadFailure(e: Exception) {
        }

        override fun onScale(currentScale: Float) {}
    }

    private var cropView: CropView? = null

    private fun configureViews() {
        overlayView?.setDimmedColor(
            ContextCompat.getColor(
                this,
                R.color.gallery_transform
            )
        )
        // The overlay keeps only its dimmed colour, with the crop frame and grid hidden, so the
        // circle is the sole visible outline.
        overlayView?.setShowCropFrame(false)
        overlayView?.setShowCropGrid(false)

        gestureCropImageView?.setMaxScaleMultiplier(10f)
        gestureCropImageView?.setRotateEnabled(true)
    }
}
