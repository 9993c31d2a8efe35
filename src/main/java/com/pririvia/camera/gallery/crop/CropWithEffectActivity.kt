/*
 * Hosts the crop screen with effects, filling in the setup hooks of BaseCropActivity. The view
 * model comes from onPreInit, the effect helper is built around the crop_main container in
 * onInitData, listeners are bound in onInitViews, and onAfterInit passes the launch intent's tip
 * and the intent itself on. The helper then receives stop and destroy events, and destroy also
 * resets the shared crop launcher.
 */
package com.pririvia.camera.gallery.crop

import android.annotation.SuppressLint
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import crop.launch.CropLauncher
import app.camera.util.StatusBarUtils
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.gallery.R
import com.pririvia.camera.gallery.crop.helper.CropViewWithEffectHelper
import com.pririvia.camera.gallery.crop.model.CropWithEffectViewModel
import android.os.Bundle
import kotlinx.coroutines.launch

/**
 * Every parameter has a default, so Kotlin also generates the no-argument constructor the platform
 * uses to create activities.
 */
class CropWithEffectActivity(
    private val layoutId: Int = R.layout.gallery_crop_with_effect_activity
) : BaseCropActivity() {

    private var viewModel: CropWithEffectViewModel? = null
    private var effectHelper: CropViewWithEffectHelper? = null

    override fun getLayoutId(): Int = layoutId

    override fun onPreInit() {
        super.onPreInit()
        viewModel = ViewModelProvider(this).get(CropWithEffectViewModel::class.java)
    }

    override fun onInitData(savedInstanceState: Bundle?) {
        LogUtils.i("进入裁剪页了")
        super.onInitData(savedInstanceState)
        val boxContainer = findViewById<ConstraintLayout>(R.id.crop_main)
        // The !! throws unless onPreInit has already set the view model.
        effectHelper = CropViewWithEffectHelper(this, boxContainer, viewModel!!)
        StatusBarUtils.addTopMargin(findViewById(R.id.toolbar))
        effectHelper?.adjustLayoutMargins()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onInitViews() {
        super.onInitViews()
        effectHelper?.bindListeners()
    }

    override fun onLayoutReady() {

    }

    override fun onAfterInit(savedInstanceState: Bundle?) {
        super.onAfterInit(savedInstanceState)
        val launchIntent = intent
        // Inside the coroutine the view model is initialised first and the intent is handled
        // afterwards; a missing tip extra falls back to an empty string.
        lifecycleScope.launch {
            // 获取外层传递下来的tip
            val tip = launchIntent.getStringExtra("tip") ?: ""
            viewModel?.init(this@CropWithEffectActivity, tip)
            effectHelper?.handleIntent(launchIntent)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        effectHelper?.release()
        // Resets the launcher singleton so state from this crop session does not carry into the
        // next launch.
        CropLauncher.getInstance().reset()
    }

    override fun onStop() {
        super.onStop()
        effectHelper?.onStop()
    }
}
