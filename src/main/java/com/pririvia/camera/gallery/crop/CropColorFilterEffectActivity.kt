/*
 * Runs the crop screen with a colour filter. It gets a CropColorFilterViewModel in onPreInit and
 * builds a CropColorFilterPreviewHelper over the crop_main view in onInitData. It then hands the
 * activity's view and lifecycle events to that helper. The intent's "tip" extra sets up the view
 * model before the helper reads the same intent.
 */
package com.pririvia.camera.gallery.crop

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import crop.launch.CropLauncher
import app.camera.util.StatusBarUtils
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.gallery.R
import com.pririvia.camera.gallery.crop.helper.CropColorFilterPreviewHelper
import com.pririvia.camera.gallery.crop.model.CropColorFilterViewModel
import kotlinx.coroutines.launch

/**
 * Every constructor parameter has a default, so Kotlin also makes a no-argument constructor, and
 * the system can create the activity with it.
 */
class CropColorFilterEffectActivity(
    private val layoutResId: Int = R.layout.gallery_crop_color_filter_activity
) : BaseCropActivity() {
    private var viewModel: CropColorFilterViewModel? = null
    /**
     * This stays null until onInitData runs, so the ?. calls made before then do nothing.
     */
    private var previewHelper: CropColorFilterPreviewHelper? = null

    override fun getLayoutId(): Int = layoutResId

    override fun onAfterInit(savedInstanceState: Bundle?) {
        super.onAfterInit(savedInstanceState)
        val intent = this.intent
        lifecycleScope.launch {
            val tip = intent.getStringExtra("tip") ?: ""
            // This runs before handleIntent in the same coroutine, so the helper works with a view
            // model that has already been given the tip.
            viewModel?.init(this@CropColorFilterEffectActivity, tip)
            previewHelper?.handleIntent(intent)
        }
    }

    override fun onPreInit() {
        super.onPreInit()
        viewModel = ViewModelProvider(this).get(CropColorFilterViewModel::class.java)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onInitViews() {
        super.onInitViews()
        previewHelper?.bindListeners()
    }

    override fun onInitData(savedInstanceState: Bundle?) {
        LogUtils.i("进入裁剪页了")
        super.onInitData(savedInstanceState)
        // The !! needs onPreInit to have set viewModel first, or this throws a
        // NullPointerException.
        previewHelper = CropColorFilterPreviewHelper(this, findViewById(R.id.crop_main), viewModel!!)
        StatusBarUtils.addTopMargin(findViewById(R.id.toolbar))
        previewHelper?.adjustLayoutMargins()
    }

    override fun onLayoutReady() {
    }

    override fun onDestroy() {
        super.onDestroy()
        previewHelper?.release()
        // The helper is released first, and then the shared CropLauncher singleton is reset for
        // the next crop session.
        CropLauncher.getInstance().reset()
    }

    override fun onStop() {
        super.onStop()
        previewHelper?.onStop()
    }
}
