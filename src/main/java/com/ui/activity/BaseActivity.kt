/*
 * Base activity that sets the content view, configures the status bar through the h.o.a.e helper,
 * then runs subclass init hooks, all from onCreate in that order. Subclasses supply the layout id
 * and the loading controller, and can adjust bar flags through getDefaultFlags and
 * configImmersionBar. The loading controller is created on first use and reused. The resumed field
 * tracks whether the activity is between onResume and onPause.
 */
package com.ui.activity

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.callback.registry.DelegatingCallbackProvider
import app.common.base.util.ImmersionUtils
import app.loading.LoadingController
import com.ui.component4.R
import h.o.a.e
import h.o.a.h_2

abstract class BaseActivity : AppCompatActivity() {

    var loadingDialog: LoadingController? = null

    private var flags: Int = 0
    var immersionBar: h.o.a.e? = null

    /**
     * Starts true, so it reads true during onCreate before the first onResume.
     */
    var resumed = true

    open fun isInitRequired(): Boolean = true

    private fun applyContentView() {
        val layoutId = getLayoutId()
        val contentView = getContentView()
        // A positive layout id wins over a content view; if neither is given, no content view is
        // set.
        if (layoutId > 0 || contentView != null) {
            if (layoutId > 0) {
                setContentView(layoutId)
            } else {
                setContentView(contentView)
            }
        }
    }

    private fun setupImmersionBar() {
        // Stored in the field so the resolved flags outlive this setup call.
        flags = adjustFlags(getDefaultFlags())

        val fitSystem = flags and FLAG_FIT_SYSTEM != 0
        val darkFont = flags and FLAG_DARK_FONT != 0

        immersionBar = h.o.a.e.F1(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !ImmersionUtils.isSupported()) {
            immersionBar!!.C1()
        } else {
            immersionBar!!.U0(R.color.ui_color_status_bar_half_transparent)
        }

        immersionBar!!.h1(darkFont)
        immersionBar!!.C(fitSystem)
        // Dark font picks the ui_color_666 resource, otherwise ui_color_fff.
        immersionBar!!.I(if (darkFont) R.color.ui_color_666 else R.color.ui_color_fff)

        immersionBar!!.G0(object : h_2 {
            override fun a(open: Boolean, barHeight: Int) {
                this@BaseActivity.onBarStateChanged(open, barHeight)
            }
        })

        // The subclass hook runs after the base settings above and before the final Y() call.
        configImmersionBar(immersionBar!!)

        immersionBar!!.Y()

        // The registered callback, if any, is told onReady only after the bar setup has finished.
        val callback = DelegatingCallbackProvider.getCallback()
        callback?.onReady()
    }

    open fun configImmersionBar(immersionBar: h.o.a.e) {
    }

    abstract fun getLayoutId(): Int

    fun getContentView(): View? = null

    open fun getDefaultFlags(): Int = FLAG_FIT_SYSTEM or FLAG_DARK_FONT

    fun onBarStateChanged(status: Boolean, barHeight: Int) {
    }

    abstract fun createLoadingDialog(): LoadingController

    fun dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog!!.hide()
        }
    }

    /**
     * The first call creates and attaches the controller; later calls only show the same instance
     * again.
     */
    fun showLoading() {
        if (loadingDialog == null) {
            loadingDialog = createLoadingDialog()
            loadingDialog!!.attach()
        }
        loadingDialog!!.show()
    }

    fun showLoadingWithText(loadText: String) {
        showLoading()
    }

    open fun preInit(savedInstanceState: Bundle?) {
    }

    open fun initView() {
    }

    open fun initData(savedInstanceState: Bundle?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content is set before the bar setup and init hooks, so initView can look up views from
        // the layout.
        applyContentView()
        setupImmersionBar()
        if (isInitRequired()) {
            preInit(savedInstanceState)
            initView()
            initData(savedInstanceState)
        } else {
            // The bar has already been set up by this point even though initialization is skipped.
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (immersionBar != null) {
            immersionBar!!.B()
        }
    }

    override fun onPause() {
        super.onPause()
        this.resumed = false
    }

    override fun onResume() {
        super.onResume()
        this.resumed = true
    }

    // Falls back to a default flag for each group in which none is set.
    private fun adjustFlags(flags: Int): Int {
        var flags = flags
        if ((flags and FLAG_FIT_MASK) == 0) {
            flags = flags or FLAG_FIT_SYSTEM
        }
        if ((flags and FLAG_DARK_MASK) == 0) {
            flags = flags or FLAG_DARK_FONT
        }
        return flags
    }

    companion object {
        const val FLAG_FIT_SYSTEM: Int = 1 shl 5
        const val FLAG_FIT_NAVIGATION: Int = 1 shl 6
        const val FLAG_DARK_FONT: Int = 1 shl 7

        const val FLAG_CONTENT_PADDING: Int = 1 shl 8

        const val FLAG_FIT_MASK: Int = FLAG_FIT_SYSTEM or FLAG_FIT_NAVIGATION
        /**
         * Includes FLAG_CONTENT_PADDING, so setting that flag alone stops FLAG_DARK_FONT from
         * being added by adjustFlags.
         */
        const val FLAG_DARK_MASK: Int = FLAG_CONTENT_PADDING or FLAG_DARK_FONT
    }
}
