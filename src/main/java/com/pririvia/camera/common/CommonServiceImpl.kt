/*
 * Builds the app's common dialogs for a FragmentActivity and turns a permission category into
 * concrete permission requests. Each dialog method constructs a new dialog, attaches only the
 * listeners that are non-null, and returns it. Each permission wrapper goes through
 * requirePermission. That method expands the category into a list of PermissionRequestType values,
 * takes the storage kind from getStoragePermissions, and awaits PermissionDelegate once for the
 * whole list. The class keeps no fields of its own; the privacy flag is read from AppPreferences
 * on each call.
 */
package com.pririvia.camera.common

import android.app.Dialog
import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.device.AppPreferences
import com.pririvia.camera.base.app.RuntimeContext
import com.pririvia.camera.common.api.CommonService
import com.pririvia.camera.common.api.bean.ErrorType
import com.pririvia.camera.common.api.bean.PermissionRequestType
import com.pririvia.camera.common.api.bean.PermissionType
import com.pririvia.camera.common.util.TipStyle1Dialog
import com.pririvia.camera.common.util.TipsDialog
import com.pririvia.camera.common.util.permission.PermissionDelegate
import com.pririvia.camera.common.widget.CommonTipDialog
import com.pririvia.camera.common.widget.LoadingDialog
import tv.athena.annotation.ServiceRegister

/**
 * The annotation ties this class to the CommonService interface; the binder for that interface, in
 * the next file, constructs it.
 */
@ServiceRegister(serviceInterface = CommonService::class)
class CommonServiceImpl : CommonService {

    /**
     * Returns whatever isCheckPrivacy holds at call time, so a change to the stored flag shows up
     * on the next call.
     */
    override fun checkPrivacyAgree() = AppPreferences.instance.isCheckPrivacy

    override fun getCropWaitingDialog(activity: FragmentActivity): Dialog {
        // Pairs a fixed SVGA asset with the crop-specific layout; textView is accessed
        // null-safely, so if it is null the text is simply not set.
        return LoadingDialog(activity, "svga/restore_purchase_loading.svga", R.layout.common_crop_waiting_dialog).apply {
            textView?.setText(R.string.common_developing)
            // Lets the Back key cancel the dialog, so callers cannot assume it stays up until they
            // dismiss it themselves.
            setCancelable(true)
        }
    }

    /**
     * Only ErrorType.FILM gets its own message; every other type falls back to the unknown-error
     * message.
     */
    override fun getErrorTipsDialog(
        activity: FragmentActivity,
        type: ErrorType,
        positiveListener: (() -> Unit)?,
        negativeListener: (() -> Unit)?
    ): Dialog = TipsDialog(
            activity,
            R.string.common_error_tips_title,
            if (type == ErrorType.FILM) R.string.common_error_tips_in_film else R.string.common_error_tips_in_unknown
    ).apply {
        // A listener is attached only when one is given, so passing null leaves that button with
        // the default behaviour TipsDialog provides.
        positiveListener?.let { addPositiveListener(it) }
        negativeListener?.let { addNegativeListener(it) }
    }

    /**
     * Passes the standard loading animation to the two-argument overload, so all three overloads
     * end in a LoadingDialog constructor.
     */
    override fun getLoadingDialog(activity: FragmentActivity): Dialog = getLoadingDialog(activity, "svga/loading_normal.svga")

    override fun getLoadingDialog(
        activity: FragmentActivity,
        path: String
    ): Dialog = LoadingDialog(activity, path)

    override fun getLoadingDialog(
        activity: FragmentActivity,
        path: String,
        layoutId: Int
    ): Dialog = LoadingDialog(activity, path, layoutId)

    /**
     * Handles listeners the same way as the ErrorType overload, but every text comes from the
     * caller instead of from string resources.
     */
    override fun getErrorTipsDialog(
        activity: FragmentActivity,
        title: String,
        tips: String,
        positiveBtnText: String,
        negativeBtnText: String,
        positiveListener: (() -> Unit)?,
        negativeListener: (() -> Unit)?
    ): Dialog = TipsDialog(
            activity,
            title,
            tips,
            positiveBtnText,
            negativeBtnText
    ).apply {
        positiveListener?.let { addPositiveListener(it) }
        negativeListener?.let { addNegativeListener(it) }
    }

    override fun getTipStyle1Dialog(
        activity: FragmentActivity,
        title: String,
        tips: String,
        btnText: String,
        btnListener: ((Dialog) -> Unit)?
    ): Dialog = TipStyle1Dialog(
            activity,
            title,
            tips,
            btnText
    ).apply {
        // Unlike the tips dialogs, this button callback receives the Dialog itself as its
        // argument.
        btnListener?.let { addBtnListener(it) }
    }

    /**
     * Requests the widest set: camera, one storage kind and location.
     */
    override suspend fun requireAllAsync(activity: FragmentActivity) = requirePermission(PermissionType.ALL, activity)

    override suspend fun requireCameraAsync(activity: FragmentActivity, showRational: Boolean) = requirePermission(PermissionType.CAMERA, activity)

    /**
     * The declared Boolean? is never null here, because requirePermission turns a null delegate
     * result into false.
     */
    override suspend fun requireImportantAsync(activity: FragmentActivity): Boolean? {
        return requirePermission(PermissionType.IMPORTANT, activity)
    }

    /**
     * Location is the only wrapper that passes showRational on; the delegate takes no such option.
     */
    override suspend fun requireLocation(activity: FragmentActivity, showRational: Boolean) =
            requirePermission(PermissionType.LOCATION, activity, showRational)

    /**
     * The caller's type picks the set. WRITE, FEEDBACK and SHARE ask for storage only, while a
     * type handled by requirePermission's else branch also adds camera.
     */
    override suspend fun requirePhotosAsync(
        activity: FragmentActivity,
        showRational: Boolean,
        type: PermissionType
    ) = requirePermission(type, activity)


    override fun showCommonTipDialog(
        context: Context,
        title: String,
        content: String,
        confirmListener: View.OnClickListener?,
        cancelListener: View.OnClickListener?
    ): Dialog {
        // Unlike the other builders, this one takes a plain Context and View click listeners, not
        // a FragmentActivity and lambdas.
        return CommonTipDialog(context, title, content, confirmListener, cancelListener)
    }

    /**
     * Collects every request kind before calling the delegate, so the user is asked once for the
     * whole group. For example, ALL gives [CAMERA, STORAGE_P, LOCATION] when isAboveAndroid9 is
     * true and [CAMERA, STORAGE, LOCATION] otherwise.
     */
    private suspend fun requirePermission(type: PermissionType, activity: FragmentActivity, showRational: Boolean = false): Boolean {
        val permissionList = mutableListOf<PermissionRequestType>().apply {
            when (type) {
                PermissionType.CAMERA -> {
                    add(PermissionRequestType.CAMERA)
                }
                PermissionType.WRITE,
                PermissionType.FEEDBACK,
                PermissionType.SHARE -> {
                    val allStoragePermissionList = getStoragePermissions()
                    if (allStoragePermissionList.isNotEmpty()) {
                        addAll(allStoragePermissionList)
                    }
                }
                // IMPORTANT is camera plus storage, that is, the ALL set without location.
                PermissionType.IMPORTANT -> {
                    add(PermissionRequestType.CAMERA)
                    val allStoragePermissionList = getStoragePermissions()
                    if (allStoragePermissionList.isNotEmpty()) {
                        addAll(allStoragePermissionList)
                    }
                }
                PermissionType.ALL -> {
                    add(PermissionRequestType.CAMERA)
                    val allStoragePermissionList = getStoragePermissions()
                    if (allStoragePermissionList.isNotEmpty()) {
                        addAll(allStoragePermissionList)
                    }
                    add(PermissionRequestType.LOCATION)
                }
                PermissionType.LOCATION -> {
                    add(PermissionRequestType.LOCATION)
                }
                else -> {
                    // Any category not matched above gets the same set as IMPORTANT.
                    add(PermissionRequestType.CAMERA)
                    val allStoragePermissionList = getStoragePermissions()
                    if (allStoragePermissionList.isNotEmpty()) {
                        addAll(allStoragePermissionList)
                    }
                }
            }
        }
        // A null result from the delegate is reported as false, and the array keeps the order in
        // which the kinds were added.
        return PermissionDelegate.requestPermissionAsync(activity, permissionList.toTypedArray()) ?: false
    }

    /**
     * Builds a new list on every call, so callers may append to the result without affecting later
     * calls.
     */
    private fun getStoragePermissions(): MutableList<PermissionRequestType> {
        return mutableListOf<PermissionRequestType>().apply {
            // RuntimeContext.isAboveAndroid9() picks between the two storage request kinds. Exactly one of
            // STORAGE_P or STORAGE is ever added.
            if (RuntimeContext.isAboveAndroid9()) {
                add(PermissionRequestType.STORAGE_P)
            } else {
                add(PermissionRequestType.STORAGE)
            }
        }
    }
}
