/*
 * Declares the common service contract: a privacy-consent check, factory methods that return
 * dialogs for loading, errors and tips, and suspend methods that request runtime permissions by
 * category. Default arguments let callers leave out listeners, the rational flag and the photo
 * permission type. Implementations create the dialogs and return them, and the permission methods
 * suspend until a result is available, declared as Boolean?.
 */
package com.pririvia.camera.common.api

import android.app.Dialog
import android.content.Context
import android.view.View
import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity
import com.pririvia.camera.common.api.bean.ErrorType
import com.pririvia.camera.common.api.bean.PermissionType

@Keep
interface CommonService {

    /**
     * Reports whether the stored privacy flag is set.
     */
    fun checkPrivacyAgree(): Boolean

    fun showCommonTipDialog(
            context: Context,
            title: String,
            content: String,
            confirmListener: View.OnClickListener?,
            cancelListener: View.OnClickListener?
    ): Dialog

    /**
     * 获取crop等待弹窗
     */
    fun getCropWaitingDialog(activity: FragmentActivity): Dialog

    /**
     * 获取错误弹窗
     */
    fun getErrorTipsDialog(
        activity: FragmentActivity,
        type: ErrorType,
        positiveListener: (() -> Unit)? = null,
        negativeListener: (() -> Unit)? = null
    ): Dialog

    /**
     * Text-based error dialog variant; both listeners default to null, so callers pass only the
     * ones they need.
     */
    fun getErrorTipsDialog(
        activity: FragmentActivity,
        title: String,
        tips: String,
        positiveBtnText: String,
        negativeBtnText: String,
        positiveListener: (() -> Unit)? = null,
        negativeListener: (() -> Unit)? = null
    ): Dialog

    /**
     * 获取等待弹窗
     */
    fun getLoadingDialog(activity: FragmentActivity): Dialog

    fun getLoadingDialog(activity: FragmentActivity, path: String): Dialog

    /**
     * Lets the caller choose both the animation asset and the layout the loading dialog inflates.
     */
    fun getLoadingDialog(activity: FragmentActivity, path: String, layoutId: Int): Dialog

    /**
     * The button callback defaults to null, and the implementation attaches it only when one is
     * given.
     */
    fun getTipStyle1Dialog(activity: FragmentActivity, title: String, tips: String, btnText: String, clickListener: ((Dialog) -> Unit)? = null): Dialog

    /**
     * 权限请求
     */
    suspend fun requireCameraAsync(activity: FragmentActivity, showRational: Boolean = false): Boolean?

    suspend fun requirePhotosAsync(activity: FragmentActivity, showRational: Boolean = false, type: PermissionType = PermissionType.WRITE): Boolean?

    suspend fun requireLocation(activity: FragmentActivity, showRational: Boolean = false): Boolean?

    suspend fun requireAllAsync(activity: FragmentActivity): Boolean?

    /**
     * 除定位外的权限
     */
    suspend fun requireImportantAsync(activity: FragmentActivity): Boolean?
}
