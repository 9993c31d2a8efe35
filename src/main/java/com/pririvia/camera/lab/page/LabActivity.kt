/*
 * A debug screen: onCreate attaches a click handler from the companion object to each row of the
 * layout, and it fills two text fields with diagnostic values. The handlers open test pages
 * through the web service, delete WebView databases and the WebView cache folder, reset stored
 * preferences, trigger a vibration, clear the stored user token and run share flows. The link
 * share reuses the shareDialog field created in onCreate. Each image share builds a new
 * ShareDialog from files in a fixed temp directory. The test-address row toggles a stored setting
 * and shows its new value in a toast.
 */
package com.pririvia.camera.lab.page

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import app.camera.util.CommonUtils
import app.camera.util.FileUtils
import app.camera.util.UserSession
import app.file.TestAddressConfig
import app.prefs.SharedPrefsStore as SharedPrefsHolder
import ui.toast.FimoToast
import app.device.AppPreferences
import share.util.ShareUtils
import com.pririvia.camera.common.app.FimoBaseActivity
import com.pririvia.camera.common.util.VibrateUtils
import com.pririvia.camera.lab.R
import com.pririvia.camera.sharelibrary.dialog.ShareDialog
import com.pririvia.camera.web.api.WebService
import com.melvirex.vfly.PushService
import tv.athena.core.axis.Axis
import tv.athena.util.toast.ToastUtil
import java.io.File
import java.io.FilenameFilter
import java.util.Locale

class LabActivity : FimoBaseActivity() {

    /**
     * Created in onCreate and read only by shareLink; while it is null, shareLink shows nothing.
     */
    var shareDialog: ShareDialog? = null

    private val requestCodeBase = 10000

    /**
     * Handlers live in the companion, so they get the activity as a parameter whenever they need a
     * context or the shared dialog.
     */
    companion object {
        private fun openSyncFilmPage(activity: LabActivity, view: View) {
            // If Axis has no WebService registered, the safe call skips the page silently.
            Axis.getService(WebService::class.java)?.toWebView(activity, "https://web.example/fimo-sync-film.html")
        }

        private fun clearWebViewCache(activity: LabActivity, view: View) {
            // Both databases are deleted by name from the app's database directory, and then the
            // cache subfolder is deleted. The toast appears whether or not anything existed.
            activity.deleteDatabase("webview.db")
            activity.deleteDatabase("webviewCache.db")
            FileUtils.deleteFile(File(activity.cacheDir.absolutePath + "/webviewCache"))
            ToastUtil.showToast("清除完成")
        }

        private fun clearSpCache(view: View) {
            // The flag is written after the full reset, so it ends up false.
            AppPreferences.instance.resetDefaults()
            SharedPrefsHolder.putBoolean("key_is_first_show_may_day_dialog", false)
            ToastUtil.showToast("清除完成")
        }

        private fun loginGoogle(view: View) {
        }

        private fun whiteBorder(view: View) {
        }

        private fun wechatLogin(view: View) {
        }


        private fun wechatPay(view: View) {
        }

        private fun googlePayGoods(view: View) {
        }

        private fun googlePayConsume(view: View) {
        }

        private fun googlePayNonConsume(view: View) {
        }

        private fun googlePayPurchaseList(view: View) {
        }

        private fun openJssdkTest(activity: LabActivity, view: View) {
            Axis.getService(WebService::class.java)?.toWebView(activity, "http://test.example/fimo-sdk-test.html")
        }

        private fun vibrateLordeVo(view: View) {
            VibrateUtils.getInstance().vibrate(VibrateUtils.VibrateType.VibrateMakeLordeVo)
        }

        private fun shareLink(activity: LabActivity, view: View) {
            // The network check comes before everything else, so when offline only the toast
            // appears and no dialog is touched.
            if (!UserSession.isNetworkAvailable()) {
                FimoToast.showStringRes(R.string.share_check_network_for_share)
                return
            }
            // Uses the dialog built in onCreate rather than a new one; if the field is null, the
            // click does nothing and shows no message.
            val dialog: ShareDialog? = activity.shareDialog
            dialog?.let {
                val shortDes = activity.getString(R.string.share_default_des)
                // setShareLink returns a nullable dialog, so show runs only when it returns one.
                dialog.setShareLink(
                    link = "http://share.example",
                    title = "Fimo分享测试标题",
                    description = shortDes,
                    thumb = ShareUtils.coverResId
                )?.show()
            }
        }

        private fun shareSingleImage(activity: LabActivity, view: View) {
            if (!UserSession.isNetworkAvailable()) {
                FimoToast.showStringRes(R.string.share_check_network_for_share)
                return
            }
            // An absolute path into the app's files directory; if the folder is missing, the toast
            // shows that path.
            val saveDir = File("/data/user/0/com.pririvia.camera/files/temp")
            if (!saveDir.exists()) {
                ToastUtil.showToast(saveDir.absolutePath + "无图片")
                return
            }
            // listFiles returns null when the path is not a readable directory, and its order is
            // not sorted, so the image shared is the first match in whatever order the file system
            // lists.
            val imgs = saveDir.listFiles(FilenameFilter { dir, name -> isImageFile(dir, name) })
            if (imgs != null && imgs.isNotEmpty()) {
                ShareDialog(activity)
                    .setShowItem(ShareUtils.getShareFlags(activity))
                    .setShareImg(imgs[0].absolutePath)
                    .show() //单张图片分享
            } else {
                ToastUtil.showToast(saveDir.absolutePath + "无图片")
            }
        }

        private fun shareMultipleImages(activity: LabActivity, view: View) {
            if (!UserSession.isNetworkAvailable()) {
                FimoToast.showStringRes(R.string.share_check_network_for_share)
                return
            }
            val saveDir = File("/data/user/0/com.pririvia.camera/files/temp")
            if (!saveDir.exists()) {
                ToastUtil.showToast(saveDir.absolutePath + "无图片")
                return
            }
            // Same directory and the same name test as the single-image share.
            val imgs = saveDir.listFiles(FilenameFilter { dir, name -> isShareableImage(dir, name) })
            if (imgs != null && imgs.isNotEmpty()) {
                val imgeList = arrayListOf<String>()
                // At most five images are shared
                for (img in imgs) {
                    // The loop visits every file but adds only while fewer than five are
                    // collected, so eight matches yield the first five in listing order.
                    if (imgeList.size < 5) {
                        imgeList.add(img.absolutePath)
                    }
                }

                // A fresh dialog is built for each click; the shared shareDialog field is not used
                // here.
                ShareDialog(activity)
                    .setShowItem(ShareUtils.getShareFlags(activity))
                    .setShareImgList(imgeList)
                    .setShowItem(50)
                    .show() //多张图片分享
            } else {
                ToastUtil.showToast(saveDir.absolutePath + "无图片")
            }
        }

        private fun isShareableImage(dir: File?, name: String): Boolean {
            // The name is lowercased with the default locale and matched with contains, not an
            // ending test. So "Photo.PNG", "a.jpg.bak" and "xjpeg" all pass, while "a.gif" fails.
            val n = name.lowercase(Locale.getDefault())
            return n.contains(".jpg") || n.contains(".png") || n.contains("jpeg")
        }

        /**
         * The same test as isShareableImage; the single-image share uses this one.
         */
        private fun isImageFile(dir: File?, name: String): Boolean {
            val n = name.lowercase(Locale.getDefault())
            return n.contains(".jpg") || n.contains(".png") || n.contains("jpeg")
        }

        private fun logout(view: View) {
            // Only this one stored token is overwritten; the toast is the only other effect.
            AppPreferences.instance.userToken2 = ""
            FimoToast.showMessage("登出")
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.lab_activity_lab
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Built before super.onCreate, so the field is already set by the time any listener below
        // can fire.
        shareDialog = ShareDialog(this)
        super.onCreate(savedInstanceState)
        // Only this row is looked up with a safe call. Every other row below must exist in the
        // layout, or setOnClickListener is called on null and throws.
        findViewById<RelativeLayout>(R.id.openAllFilm)?.setOnClickListener { openSyncFilmPage(this, it) }
        findViewById<RelativeLayout>(R.id.jssdkTest).setOnClickListener { openJssdkTest(this, it) }
        findViewById<RelativeLayout>(R.id.cleanWebviewCache).setOnClickListener { clearWebViewCache(this, it) }
        findViewById<RelativeLayout>(R.id.cleanSPCache).setOnClickListener { clearSpCache(it) }
        findViewById<RelativeLayout>(R.id.loginGoogle).setOnClickListener { loginGoogle(it) }
        findViewById<RelativeLayout>(R.id.whiteBorder).setOnClickListener { whiteBorder(it) }
        findViewById<RelativeLayout>(R.id.wechatLogin).setOnClickListener { wechatLogin(it) }
        findViewById<RelativeLayout>(R.id.wechatPay).setOnClickListener { wechatPay(it) }
        findViewById<RelativeLayout>(R.id.userLogout).setOnClickListener { logout(it) }
        findViewById<RelativeLayout>(R.id.googlePayConsume).setOnClickListener { googlePayConsume(it) }
        findViewById<RelativeLayout>(R.id.googlePayNonConsume).setOnClickListener { googlePayNonConsume(it) }
        findViewById<RelativeLayout>(R.id.googlePayPurchaseList).setOnClickListener { googlePayPurchaseList(it) }
        findViewById<RelativeLayout>(R.id.vibrate).setOnClickListener { vibrateLordeVo(it) }
        findViewById<RelativeLayout>(R.id.googlePayGoods).setOnClickListener { googlePayGoods(it) }
        findViewById<RelativeLayout>(R.id.shareLink).setOnClickListener { shareLink(this, it) }
        findViewById<RelativeLayout>(R.id.shareImg).setOnClickListener { shareSingleImage(this, it) }
        findViewById<RelativeLayout>(R.id.shareImgs).setOnClickListener { shareMultipleImages(this, it) }
        // Flips the stored test-address setting, which the next start reads for its server addresses.
        findViewById<RelativeLayout>(R.id.testAddress).setOnClickListener { ToastUtil.showToast("testAddress: " + TestAddressConfig.toggleTestAddress()) }
        // Shows the value from CommonUtils.getExtraInfo in an editable field so it can be copied.
        findViewById<EditText>(R.id.edit_hidoId).setText(CommonUtils.getExtraInfo())

        val edtPush = findViewById<EditText>(R.id.edit_pushToken)
        // If no PushService is registered, the token is null, and setText(null) leaves the field
        // empty.
        val pushService = Axis.getService(PushService::class.java)
        edtPush.setText(pushService?.getToken())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onLayoutReady() {

    }
}
