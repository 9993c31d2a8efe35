/*
 * Lets the user open an exported user-info file whose path arrives in the launching intent.
 * onInitData reads the path and wires both buttons. Tapping the open text builds an ACTION_VIEW
 * intent for the file with an Excel MIME type and hands it to any app that can show it. If no app
 * can, a toast is shown instead.
 */
package com.pririvia.camera.setting.page

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import ui.toast.FimoToast
import com.pririvia.camera.common.app.FimoBaseActivity
import com.pririvia.camera.setting.R
import java.io.File

/**
 * 下载用户信息页面
 */
class DownloadUserInfoActivity : FimoBaseActivity() {

    companion object {

        /**
         * This is the extra key under which start passes the file path to the activity.
         */
        const val EXTRA_PATH = "PATH"

        fun start(context: Context, path: String) {
            val intent = Intent(context, DownloadUserInfoActivity::class.java)
            intent.putExtra(EXTRA_PATH, path)
            context.startActivity(intent)
        }

    }

    /**
     * Empty until readPathFromIntent runs. It stays empty when the extra is missing, and then the
     * open button does nothing.
     */
    private var filePath = ""

    override fun getLayoutId(): Int = R.layout.setting_activity_download_user_info
    override fun onLayoutReady() {

    }

    override fun onInitData(bundle: Bundle?) {
        super.onInitData(bundle)
        readPathFromIntent(intent)
        findViewById<ImageView>(R.id.nav_back).setOnClickListener { closeActivity(it) }
        findViewById<TextView>(R.id.openFileTv).setOnClickListener { onOpenFileClick(it) }
    }

    private fun readPathFromIntent(intent: Intent) {
        this.filePath = intent.getStringExtra(EXTRA_PATH) ?: ""
    }

    private fun closeActivity(v: View) = finish()
    private fun onOpenFileClick(v: View) = openFile(this.filePath)

    private fun openFile(filePath: String) {
        if (filePath.isNotEmpty()) {
            val intent = Intent(Intent.ACTION_VIEW)//Intent.ACTION_VIEW : 用于显示用户的数据
            intent.addCategory("android.intent.category.DEFAULT")
            val uri: Uri
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //Android 7.0以上uri需要处理
                val authority = applicationContext.packageName + ".fileProvider"
                uri = FileProvider.getUriForFile(this, authority, File(filePath))
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) //添加读取权限
            } else {
                uri = Uri.fromFile(File(filePath))
            }
            // NEW_TASK lets the viewer start in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            // startActivity throws when no installed app handles this URI and type, and the catch
            // turns that into a toast.
            try {
                intent.setDataAndType(uri, "application/vnd.ms-excel")
                startActivity(intent)
            } catch (e: Exception) {
                FimoToast.show(R.string.setting_user_info_no_found)
            }
        }
    }

}
