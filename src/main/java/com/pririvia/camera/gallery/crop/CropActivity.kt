/*
 * Hosts the general crop screen, splitting the work between a CropViewModel for state and a
 * CropViewHelper bound to the crop_main layout. The helper is built in onPreInit, its listeners
 * are bound in onInitViews, margins are adjusted in onInitData, and the incoming intent is handled
 * in onAfterInit after the base class has started any permission request. onStop and onDestroy are
 * forwarded to the helper, and onDestroy also resets the shared CropLauncher instance.
 */
package com.pririvia.camera.gallery.crop

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import crop.launch.CropLauncher
import app.camera.util.StatusBarUtils
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.gallery.crop.helper.CropViewHelper
import com.pririvia.camera.gallery.crop.model.CropViewModel
import kotlinx.coroutines.launch

class CropActivity : BaseCropActivity() {

    private var viewModel: CropViewModel? = null
    private var viewHelper: CropViewHelper? = null

    override fun onPreInit() {
        super.onPreInit()
        LogUtils.i("进入裁剪页了")
        // lifecycleScope dispatches on Dispatchers.Main.immediate, so when called on the main
        // thread this block runs before launch returns; the later uses go through ?. and do
        // nothing if viewHelper is still null.
        lifecycleScope.launch {
            viewModel = ViewModelProvider(this@CropActivity).get(CropViewModel::class.java)
            val cropRootWindow: ConstraintLayout =
                findViewById<ConstraintLayout>(com.pririvia.camera.gallery.R.id.crop_main)
            viewHelper = CropViewHelper(this@CropActivity, cropRootWindow, viewModel!!)
        }

    }

    override fun getLayoutId(): Int {
        return com.pririvia.camera.gallery.R.layout.gallery_crop_photo_activity
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onInitViews() {
        super.onInitViews()
        viewHelper?.bindListeners()
    }


    override fun onInitData(savedInstanceState: Bundle?) {
        super.onInitData(savedInstanceState)
        StatusBarUtils.addTopMargin(findViewById(com.pririvia.camera.gallery.R.id.toolbar))

        viewHelper?.adjustLayoutMargins()
    }


    override fun onAfterInit(savedInstanceState: Bundle?) {
        super.onAfterInit(savedInstanceState)
        lifecycleScope.launch {
            //提示信息
            val tip = intent.getStringExtra("tip") ?: ""
            viewModel?.init(this@CropActivity, tip)
            viewHelper?.handleIntent(intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        viewHelper?.release()
        CropLauncher.getInstance().reset()
    }

    override fun onStop() {
        super.onStop()
        viewHelper?.onStop()
    }

}
