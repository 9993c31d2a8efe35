/*
 * Shows a customer-service QR code image fetched from the net center's system config and lets the
 * user save it to photos. onCreate wires the back and save buttons, then starts the fetch. The
 * fetch runs on a background dispatcher, and only the Glide load switches to the main thread.
 * Saving reads whatever bitmap the image view holds at the moment of the tap, and it needs photo
 * permission first.
 */
package com.pririvia.camera.setting.page

import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import app.camera.core.base.util.writeLog
import app.device.LogFileWriter
import app.device.PhotoSaver
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.pririvia.camera.common.api.CommonService
import com.pririvia.camera.common.app.FimoBaseActivity
import com.pririvia.camera.common.widget.FimoButton
import com.pririvia.camera.netcenter.api.NetCenterService
import com.pririvia.camera.setting.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.athena.core.axis.Axis

/**
 * 联系客服页面
 */
class CustServiceActivity : FimoBaseActivity() {

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, CustServiceActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.setting_activity_custservice
    override fun onLayoutReady() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        LogUtils.i("进入联系客服页")

        val navBackIv = findViewById<ImageView>(R.id.nav_back)
        navBackIv.setOnClickListener { closeActivity(it) }
        findViewById<FimoButton>(R.id.btn_save).setOnClickListener { saveQrCode(it) }
        requestNetWorkPic()
    }

    private fun closeActivity(v: View) = finish()
    private fun saveQrCode(v: View) {
        // launchWhenResumed suspends the block while the activity is not resumed, so the
        // permission request and the save happen only in the foreground.
        lifecycleScope.launchWhenResumed {
            val isAllPermissionGranted = Axis.getService(CommonService::class.java)
                ?.requirePhotosAsync(this@CustServiceActivity)
            // The result is null when CommonService is missing. Both null and false skip saving.
            if (isAllPermissionGranted == true) {
                // Returns without saving if the view has no drawable or its drawable is not a
                // BitmapDrawable.
                val bitmap =
                    (findViewById<ImageView>(R.id.iv_qrcode).drawable as? BitmapDrawable)?.bitmap
                        ?: return@launchWhenResumed
                PhotoSaver.saveBitmap(this@CustServiceActivity, bitmap)
            }
        }
    }

    private fun requestNetWorkPic() {
        // This runs off the main thread, so any view work must go through
        // withContext(Dispatchers.Main), as the Glide call below does.
        lifecycleScope.launch(Dispatchers.Default) {
            try {
                val response = Axis.getService(NetCenterService::class.java)
                    ?.getSysConfigAsync("qrCode")?.await()
                response?.let { QRCodeResp ->
                    writeLog(LogFileWriter.instance, "获取联系客服图片成功")
                    // The data string is passed to Glide as the image source. Null or empty data
                    // leaves the image view unchanged.
                    QRCodeResp.data?.takeIf { it.isNotEmpty() }?.let { pattern ->
                        withContext(Dispatchers.Main) {
                            Glide
                                .with(this@CustServiceActivity)
                                .load(pattern)
                                .into(findViewById<ImageView>(R.id.iv_qrcode))
                        }
                    }
                }
            } catch (e: Exception) {
                // Any failure is only logged, and the user sees no message.
                writeLog(LogFileWriter.instance, "获取联系客服图片失败  $e")
            }
        }
    }
}
