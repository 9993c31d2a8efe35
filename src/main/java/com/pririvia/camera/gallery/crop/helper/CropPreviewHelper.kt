/*
 * Runs the import preview. The crop view shows the rendered bitmap that the view model publishes,
 * and choosing a film starts a render of the current crop area. A render asked for before the
 * photo has loaded is parked in pendingRender and replayed by onBitmapReady or
 * retryRenderIfNeeded. A render clears the old preview, cuts a preview bitmap from the gesture
 * crop view, hands it to the view model and starts its film effects.
 */
package com.pririvia.camera.gallery.crop.helper

import android.content.Intent
import android.graphics.Bitmap
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.kit.base.feature.crop.callback.CropPreviewCallbackApi
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.common.widget.FimoButton
import com.pririvia.camera.gallery.R
import com.pririvia.camera.gallery.crop.model.CropPreviewViewModel
import com.pririvia.camera.renderpicture.api.bean.PreRenderBitmapInfo
import com.pririvia.camera.usecenter.api.UserCenterService
import kotlinx.coroutines.launch
import tv.athena.core.axis.Axis

/**
 * The photo preview page: the imported photo in the crop view, rendered with the film picked in
 * the film tabs below. Saving goes through the crop screen's save (with its film checks).
 */
class CropPreviewHelper(
    activity: FragmentActivity,
    mainLayout: ConstraintLayout,
    viewModel: CropPreviewViewModel
) : CropViewHelper(activity, mainLayout, viewModel) {

    /**
     * The constructor accepts only a CropPreviewViewModel, so this cast of the base class's
     * viewModel holds.
     */
    private val previewViewModel: CropPreviewViewModel get() = viewModel as CropPreviewViewModel

    override val saveButton: FimoButton? = activity.findViewById(R.id.btn_crop_save_top)

    /** A render asked for before the photo was loaded; it runs once the photo is there. */
    private var pendingRender = false

    override fun handleIntent(intent: Intent) {
        super.handleIntent(intent)
        val activity = activity ?: return
        // Observed with the activity as owner, so updates stop with its lifecycle; null or
        // recycled bitmaps are skipped because drawing a recycled bitmap throws.
        previewViewModel.previewBitmap.observe(activity) { bitmap ->
            if (bitmap != null && !bitmap.isRecycled) cropView.showPreview(bitmap)
        }
    }

    override fun onBitmapReady(bitmap: Bitmap?) {
        if (bitmap == null) {
            // A missing bitmap goes to the crop error path, and no pending render is run.
            onCropError(RuntimeException("bitmap is null!!"))
            return
        }
        if (pendingRender) startRenderWithVipCheck(true)
    }

    /**
     * Renders the crop area with the selected film. Unless [fromVipSuccess] (the first film shown,
     * or a purchase that just succeeded), the film is checked with the user centre first.
     */
    fun startRenderWithVipCheck(fromVipSuccess: Boolean) {
        val activity = activity ?: return
        val film = previewViewModel.film ?: return
        // The render needs the loaded photo, so the request is remembered instead of dropped.
        if (!imageLoaded) {
            pendingRender = true
            return
        }
        pendingRender = false
        activity.lifecycleScope.launch {
            if (!fromVipSuccess) {
                val userCenterService = Axis.getService(UserCenterService::class.java) ?: return@launch
                // Any answer but true, including null or a missing service, ends the render
                // without touching the current preview.
                if (userCenterService.checkBeforeUsingFilm(activity, film) != true) return@launch
            }
            cropView.dismissPreview()
            gestureCropImageView?.cropPreviewImage(object : CropPreviewCallbackApi {
                override fun onSuccess(
                    preview: Bitmap,
                    imageWidth: Int,
                    imageHeight: Int,
                    angle: Int,
                    imageRatio: Int,
                    swapOrientation: Boolean
                ) {
                    previewViewModel.setPreRenderBitmaps(arrayListOf(PreRenderBitmapInfo(preview)))
                    previewViewModel.isRenderFinished = false
                    previewViewModel.applyFilmEffects()
                }

                override fun onError(t: Throwable) {
                    // A failed crop is only logged; the preview stays dismissed and nothing is
                    // retried.
                    LogUtils.d("preview crop fail", t)
                }
            })
        }
    }

    /** Runs a render that was asked for while the photo was still loading. */
    fun retryRenderIfNeeded() {
        // Does nothing unless a render was parked and the photo has now loaded.
        if (pendingRender && imageLoaded) startRenderWithVipCheck(true)
    }
}
