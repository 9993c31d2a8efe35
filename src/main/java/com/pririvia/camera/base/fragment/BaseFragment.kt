/*
 * Base fragment that inflates getLayoutId on the first view creation, reuses that view afterwards,
 * and runs onInitData, onInitView and onInitListener in order once the view is created. Helpers
 * for loading dialogs, toasts, permission settings and permission checks go through the host
 * activity, and while detached they are skipped or report false or null. Permission requests and
 * their results share one lazily created PermissionDelegate.
 */
package com.pririvia.camera.base.fragment

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.IdRes
import androidx.core.content.PermissionChecker
import androidx.fragment.app.Fragment

import app.loading2.ActivityLoadingView
import app.loading2.LoadingView

import com.pririvia.camera.base.permission.PermissionDelegate

/**
 * BaseFragment
 *
 */
abstract class BaseFragment : Fragment() {

    /**
     * return fragment layoutId
     */
    protected abstract fun getLayoutId(): Int

    /**
     * Survives onDestroyView, so a later onCreateView returns the same view instance.
     */
    protected var contentView: View? = null

    protected var loadingDialog: LoadingView? = null

    /** The activity this fragment is attached to, null when detached. */
    val hostActivity: androidx.fragment.app.FragmentActivity?
        get() = activity

    /**
     * Created on the first permission request or result, then reused so the result reaches the
     * same delegate.
     */
    private val permissionDelegateLazy = lazy { PermissionDelegate() }

    private val permissionDelegate: PermissionDelegate
        get() {
            return permissionDelegateLazy.value
        }

    /**
     * Null while not attached; the loading dialog helpers then skip showing.
     */
    open fun createLoadingDialog(): LoadingView? {
        if (activity != null && isAdded) {
            activity?.let { return ActivityLoadingView(it) }
        }
        return null
    }

    /**
     * Casts to whatever type the caller expects without checking; null until the view is inflated.
     */
    protected fun <T : View?> findViewById(@IdRes id: Int): T {
        return if (contentView == null) null as T else contentView!!.findViewById<View>(id) as T
    }

    fun isInterceptEnabled(): Boolean {
        return false
    }

    /**
     * Creation and attach happen once; later calls only show the kept instance.
     */
    protected fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = createLoadingDialog()
            loadingDialog?.attachToParent()
        }
        loadingDialog?.show()
    }

    protected fun dismissLoadingDialog() {
        loadingDialog?.hide()
    }

    /*
     * 检测是否有权限
     */
    protected fun hasPermission(permission: String): Boolean {
        activity?.let {
            return PermissionChecker.checkSelfPermission(it, permission) ==
                    PackageManager.PERMISSION_GRANTED
        }
        return false
    }

    protected fun requestPermissions(permission: Array<String>, requestCode: Int, onGranted: Runnable?, onDenied: Runnable?) {
        permissionDelegate.requestPermissionsFromFragment(this, permission, requestCode, onGranted, onDenied)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (contentView == null) {
            //set layout res for child
            contentView = inflater.inflate(getLayoutId(), container, false)
        } else {
            // The kept view may still sit in its former container, and adding a view that has a
            // parent throws, so it is detached first.
            if (contentView!!.parent != null) {
                (contentView!!.parent as ViewGroup).removeView(contentView)
            }
        }
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Hooks run only after the view exists: data first, then views, then listeners.
        onInitData(savedInstanceState)
        onInitView()
        onInitListener()
    }

    open fun onInitData(savedInstanceState: Bundle?) {}

    open fun onInitView() {}

    open fun onInitListener() {}

    /**
     * loadText is not used; the plain loading dialog is shown.
     */
    fun showLoadingWithText(@Suppress("UNUSED_PARAMETER") loadText: String) {
        showLoadingDialog()
    }

    protected fun showToast(content: String) {
        activity?.let { PermissionDelegate.PermissionSettingsJumper.showToast(it, content) }
    }

    fun showPermissionSettings() {
        activity?.let { PermissionDelegate.PermissionSettingsJumper.openPermissionSettings(it) }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Dropped when the fragment is no longer attached to an activity.
        activity?.let { permissionDelegate.onRequestPermissionsResult(it, requestCode, permissions, grantResults) }
    }
}
