/*
 * Shows the error screen that follows a recorded unknown error, kept in
 * AppPreferences.unknownError. launch checks the flag before it starts the activity, and onCreate
 * checks it again and closes at once if it is gone. While the activity is resumed, a loading
 * dialog covers clearing the flag, logging each film's state and calling InitService.initLocalData
 * on the IO dispatcher. The error-tips dialog for the saved type then appears, and either of its
 * buttons finishes without animation.
 */
package com.pririvia.camera.error

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.device.AppPreferences
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.common.api.CommonService
import com.pririvia.camera.common.api.bean.ErrorType
import com.pririvia.camera.data.api.DataService
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.init.api.InitService
import com.pririvia.camera.setting.api.SettingService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.athena.core.axis.Axis

/**
 * 错误处理界面
 *
 * 页面的退出方式:
 *
 * 1、如果没有异常标记直接结束这个 activity
 *
 * 2、清除标记，重置胶卷状态后弹出错误窗口，点击前往反馈错误，无动画退出
 *
 * 3、清除标记，重置胶卷状态后弹出错误窗口，点击取消反馈错误，无动画退出
 */
class ErrorActivity : AppCompatActivity() {
    /**
     * Created in onCreate and shown only during the IO work; stays null if CommonService is
     * unavailable, so show and dismiss do nothing.
     */
    private var loadingDialog: Dialog? = null

    companion object Launcher {
        /**
         * 跳转至该activity, 至于是否打开，在这个方法内做判断
         *
         * @param activity 用于启动该界面的 activity
         */
        fun launch(activity: FragmentActivity) {
            val type = AppPreferences.instance.unknownError
            LogUtils.d("错误面板是否启动，result: ${type != ErrorType.NOTHING}, type: $type")
            if (type == ErrorType.NOTHING) { // 没有发生错误，直接返回，不需要跳转错误面板
                return
            }
            Intent(activity, ErrorActivity::class.java).also { activity.startActivity(it) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read before the flag is cleared below, so the tips dialog still receives the original
        // error type.
        val type: ErrorType = AppPreferences.instance.unknownError
        if (type == ErrorType.NOTHING) { // 没有发生错误，直接结束
            finishWithoutAnimation()
            return
        }
        loadingDialog = Axis.getService(CommonService::class.java)?.getLoadingDialog(this)
        // launchWhenResumed suspends this block whenever the activity drops below resumed, so the
        // dialogs are never shown to a stopped activity.
        lifecycleScope.launchWhenResumed {
            loadingDialog?.show()
            LogUtils.i("清除错误标记")
            AppPreferences.instance.unknownError = ErrorType.NOTHING // 清除错误标记
            withContext(Dispatchers.IO) {
                // Runs before initLocalData, so the log records film states as they were when the
                // error happened.
                checkAllFilmStates()
                LogUtils.i("重置胶卷状态")
                Axis.getService(InitService::class.java)?.initLocalData(this@ErrorActivity)
            }
            loadingDialog?.dismiss()
            LogUtils.i("显示素材错误弹窗弹窗")
            val errorTipsDialog = Axis.getService(CommonService::class.java)?.getErrorTipsDialog(this@ErrorActivity, type,
                    positiveListener = {
                        LogUtils.i("点击前往反馈错误")
                        Axis.getService(SettingService::class.java)?.toFeedback(this@ErrorActivity)
                        finishWithoutAnimation()
                    },
                    negativeListener = {
                        LogUtils.i("取消反馈该错误")
                        finishWithoutAnimation()
                    })
            errorTipsDialog?.show()
        }
    }


    @Suppress("MemberVisibilityCanBePrivate")
    fun clearState() {
    }


    private suspend fun checkAllFilmStates() {
        LogUtils.i("记录当前用户胶卷使用状态")
        val dataService = Axis.getService(DataService::class.java) ?: return
        // Returns quietly if the service or the query result is null; this method only logs and
        // changes no film data.
        val films = dataService.queryAllFilmAsync()?.await() ?: return
        films.forEach { film: Film ->
            LogUtils.i(
                    "film: $film" +
                            "\nname: ${film.name}, " +
                            " isBuy: ${film.isBuy}, isUse: ${film.isUse}, isTry: ${film.isTry}, isPurchase: ${film.isPurchase}, order: ${film.order}, commonOrder: ${film.commonOrder}" +
                            "\n"
            )
        }
    }

    /**
     * 没有视觉效果的退出 activity
     */
    private fun finishWithoutAnimation() {
        finish()
        // Zero for both animations turns off the closing transition; the call has to come right
        // after finish() to apply to it.
        overridePendingTransition(0, 0)
    }

}
