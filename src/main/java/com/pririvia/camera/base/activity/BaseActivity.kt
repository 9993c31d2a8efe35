/*
 * Base activity that applies full-screen and screen settings, picks the content view from
 * getLayoutId, then runs subclass hooks in a fixed order: onPreInit, checkPreconditions, and then
 * either onInitData, onInitViews and onAfterInit, or finish. Each lifecycle callback records the
 * current stage in state, which isStopped reads. Loading dialog, toast and permission helpers wrap
 * LoadingView and PermissionDelegate. Permission results go to the same lazily built delegate that
 * issued the request. The back key is routed to onBackPressed(View?), so subclasses override a
 * single back handler.
 */
package com.pririvia.camera.base.activity

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.PermissionChecker

import app.camera.util.BuglyHelper
import app.camera.util.ScreenUtils
import app.camera.util.StatusBarHelper
import app.loading2.ActivityLoadingView
import app.loading2.LoadingView
import app.stats.StatisticsDispatcher

import com.pririvia.camera.base.permission.PermissionDelegate

/**
 * BaseActivity for the project
 *
 */
abstract class BaseActivity : AppCompatActivity() {
    /**
     * Lifecycle stages are numbered in the order they occur, so isStopped can compare them with
     * >=.
     */
    companion object {
        const val STATE_CREATED = 1
        const val STATE_STARTED = 2
        const val STATE_RESUMED = 3
        const val STATE_PAUSED = 4
        const val STATE_STOPPED = 5
        const val STATE_DESTROYED = 6
    }

    /**
     * Each lifecycle override sets this at its start, before calling super.
     */
    var state = STATE_CREATED

    /**
     * loading dialog
     */
    var loadingDialog: LoadingView? = null

    protected abstract fun getLayoutId(): Int

    /**
     * This getter returns null, so initContentView sets a view only when getLayoutId is positive.
     */
    protected val contentView: View?
        get() = null

    /**
     * Built on first use by a permission request or result, then shared, so results reach the
     * delegate that made the request.
     */
    private val permissionDelegateLazy = lazy { PermissionDelegate() }

    private val permissionDelegate: PermissionDelegate
        get() {
            return permissionDelegateLazy.value
        }

    /**
     * init content view
     */
    private fun initContentView() {
        val layoutId = getLayoutId()
        val contentView = contentView
        // With no positive layout id and no view, the activity is left without a content view.
        if (layoutId > 0 || contentView != null) {
            if (layoutId > 0) {
                setContentView(layoutId)
            } else {
                setContentView(contentView!!)
            }
        }
    }

    /**
     * base create routine
     */
    protected open fun performCreate(savedInstanceState: Bundle?) {
        // The view is set before any hook, so onPreInit can already look up views. If
        // checkPreconditions returns false, the activity finishes and none of the init hooks run.
        initContentView()
        onPreInit()
        if (checkPreconditions()) {
            onInitData(savedInstanceState)
            onInitViews()
            onAfterInit(savedInstanceState)
        } else {
            finish()
        }
    }

    protected open fun onPreInit() {}

    protected open fun checkPreconditions(): Boolean = true

    protected open fun onAfterInit(savedInstanceState: Bundle?) {}

    protected open fun onInitData(savedInstanceState: Bundle?) {}

    protected open fun onInitViews() {}

    protected open fun onLayoutReady() {}


    open fun createLoadingDialog(): LoadingView {
        return ActivityLoadingView(this)
    }

    /**
     * The dialog is created and attached once, then reused for each later show.
     */
    protected fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = createLoadingDialog()
            loadingDialog!!.attachToParent()
        }
        loadingDialog!!.show()
    }

    /**
     * Only hides, keeping the attached instance for the next showLoadingDialog.
     */
    protected fun dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog!!.hide()
        }
    }

    protected open fun showToast(content: String) {
        PermissionDelegate.PermissionSettingsJumper.showToast(this, content)
    }

    protected open fun showToast(@StringRes contentId: Int) {
        PermissionDelegate.PermissionSettingsJumper.showToast(this, getString(contentId))
    }

    open fun onBackPressed(v: View?) {
        onBackPressed()
    }

    /*
     * 检测是否有权限
     */
    protected fun hasPermission(permission: String): Boolean {
        return PermissionChecker.checkSelfPermission(this, permission) ==
                PackageManager.PERMISSION_GRANTED
    }

    protected fun requestPermissions(permission: Array<String>, requestCode: Int, onGranted: Runnable?, onDenied: Runnable?) {
        permissionDelegate.requestPermissions(this, permission, requestCode, onGranted, onDenied)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        state = STATE_CREATED

        // Window and screen settings are applied before super.onCreate and before performCreate
        // sets the content view.
        ScreenUtils.setFullScreen(window)

        ScreenUtils.applyScreenSettings(this)

        super.onCreate(savedInstanceState)
        performCreate(savedInstanceState)
    }

    override fun onStart() {
        state = STATE_STARTED
        super.onStart()
    }

    override fun onResume() {
        state = STATE_RESUMED
        super.onResume()

        // A failure changing the status bar is reported through BuglyHelper instead of crashing
        // resume.
        try {
            StatusBarHelper.setStatusBarMode(this, false)
        } catch (e: Exception) {
            BuglyHelper.reportException(e)
        }

        StatisticsDispatcher.getInstance().onResume(this)
    }

    override fun onPause() {
        state = STATE_PAUSED

        super.onPause()

        StatisticsDispatcher.getInstance().onPause(this)
    }

    override fun onStop() {
        state = STATE_STOPPED
        super.onStop()
    }

    override fun onDestroy() {
        state = STATE_DESTROYED
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed and handled through onBackPressed(null), so the default onKeyDown never
        // sees it.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed(null)
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionDelegate.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    fun showPermissionSettings() {
        PermissionDelegate.PermissionSettingsJumper.openPermissionSettings(this)
    }

    fun isStopped(): Boolean {
        // True for STATE_STOPPED (5) and STATE_DESTROYED (6). A restart sets STATE_STARTED (2) and
        // makes it false again.
        return state >= STATE_STOPPED
    }
}
