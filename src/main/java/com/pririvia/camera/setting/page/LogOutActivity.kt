/*
 * Runs the account-cancellation screen: it shows a notice page in a web view, requires the user to
 * tick an agreement box, asks for confirmation in a dialog, then cancels the account on the server
 * and clears the local login. Control flows from onCreate, which wires the views and builds the
 * web view, to the confirm button, the dialog and finally startLogOut. The web view built in
 * initWebView is released in onDestroy.
 */
package com.pririvia.camera.setting.page

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebSettings
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.camera.util.BuglyHelper
import app.device.LogFileWriter
import ui.toast.FimoToast
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.pririvia.camera.common.api.CommonService
import com.pririvia.camera.common.app.FimoBaseActivity
import com.pririvia.camera.netcenter.api.NetCenterService
import com.pririvia.camera.setting.R
import com.pririvia.camera.usecenter.api.UserCenterService
import com.pririvia.camera.web.api.widget.FimoWebView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.athena.core.axis.Axis
import tv.athena.util.toast.ToastUtil

class LogOutActivity : FimoBaseActivity() {
    var agreeCheckBox: CheckBox? = null
    var noteText: TextView? = null
    var webViewWrapper: RelativeLayout? = null
    var webView: FimoWebView? = null
    companion object {
        fun launch(context: Context) {
            val intent = Intent(context, LogOutActivity::class.java)
            context.startActivity(intent)
        }
    }

    private fun initWebView() {
        // If constructing the web view throws, the method returns early and webView stays null, so
        // the later safe calls here and in onDestroy do nothing.
        webView = try {
            FimoWebView(this)
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.d("加载注销须知 异常: ${e.message}")
            return
        }
        val settings = webView?.settings
        settings?.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        settings?.loadWithOverviewMode = true
        // The view is added to the wrapper found by id here, not through the webViewWrapper field.
        findViewById<RelativeLayout>(R.id.web_view_wrapper)?.addView(webView)
        webView?.loadUrl("https://topic.example/et/topic?pageId=635a2df2b91f82237e2ce17b")
    }

    /**
     * Runs in lifecycleScope, so the coroutine ends with the activity; the loading dialog shown
     * first is dismissed in finally on success, failure and the offline branch alike.
     */
    private fun startLogOut() {
        lifecycleScope.launch{
            try {
                showLoadingDialog()
                // When there is no connection, only a toast is shown and no request is made.
                var netConnected = withContext(Dispatchers.IO){ NetworkUtils.isConnected() }
                if (netConnected) {
                    LogUtils.i("开始注销")
                    withContext(Dispatchers.IO) {
                        try {
                            val userService = Axis.getService(NetCenterService::class.java)
                            // If the service is not registered, the safe calls skip the request
                            // and the code goes on to the local logout below.
                            userService?.userOffAsync()?.await()
                            LogUtils.i("用户接口访问注销成功")
                            // 先清空个人登录信息
                            Axis.getService(UserCenterService::class.java)?.logout(this@LogOutActivity)
                            // Local login data is cleared only after the server call returned
                            // without throwing, and the screen then closes.
                            finish()
                        } catch (e: Exception) {
                            // Errors from the server call or the local logout are caught here, so
                            // the outer catch does not see them.
                            LogUtils.i("用户接口访问注销失败")
                            FimoToast.showFailToast(this@LogOutActivity, R.string.setting_submit_fail)
                        }
                    }
                } else {
                    LogUtils.i( "网络未连接")
                    FimoToast.showToast(this@LogOutActivity, R.string.setting_network_not_connected)
                }
            } catch (e: Exception) {
                // Reached for exceptions outside the inner block; it deletes the log file, reports
                // the exception and shows a failure toast.
                withContext(Dispatchers.IO) {
                    LogFileWriter.instance.deleteLogFile()
                }
                LogUtils.i("用户注销失败，$e")
                BuglyHelper.reportException(e)
                FimoToast.showFailToast(this@LogOutActivity, R.string.setting_submit_fail)
            } finally {
                dismissLoadingDialog()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.setting_activity_logout
    }

    override fun onInitData(savedInstanceState: Bundle?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.nav_back).setOnClickListener {
            finish()
        }
        agreeCheckBox = findViewById(R.id.check)
        noteText = findViewById(R.id.note)
        webViewWrapper = findViewById(R.id.web_view_wrapper)
        findViewById<TextView>(R.id.confirmTv).setOnClickListener {
            // A null checkbox makes isChecked null, which is treated the same as unchecked.
            if (agreeCheckBox?.isChecked != true) {
                ToastUtil.showToast(R.string.setting_please_read_and_check)
            } else {
                // The confirm callback starts the logout, and the trailing empty lambda is the
                // cancel action, which does nothing.
                val dialog = Axis.getService(CommonService::class.java)?.getErrorTipsDialog(
                    this,
                    getString(R.string.setting_log_out),
                    getString(R.string.setting_log_out_tip),
                    getString(R.string.setting_confirm_logout),
                    getString(R.string.setting_cancel_logout),
                    { startLogOut() })
                {}
                // Tapping outside the dialog dismisses it without logging out.
                dialog?.setCanceledOnTouchOutside(true)
                dialog?.show()
            }
        }
        initWebView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The web view's sdk state is cleared before the view itself is destroyed.
        webView?.sdk?.clear()
        webView?.destroy()
    }
}
