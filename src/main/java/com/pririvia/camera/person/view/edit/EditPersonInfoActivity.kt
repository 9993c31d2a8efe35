/*
 * Screen where the signed-in user edits their display name and avatar, and sees their ID and, in
 * the China region, their bound phone. onUserChanged feeds showUser, which fills the fields and
 * records the avatar URL, while a picker result stored in onActivityResult previews a newly chosen
 * image. Saving shows a blocking dialog and sets the saving flag, which stops incoming user
 * updates from overwriting the edits. It then uploads the changed name and avatar on an IO
 * coroutine, and finishes on the main thread after a minimum display time. A
 * PersonPageFinishForLogoutEvent, posted here when the user becomes null and delivered through the
 * binder, closes the page.
 */
package com.pririvia.camera.person.view.edit

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.common.api.CommonService
import com.pririvia.camera.common.widget.FimoTextView
import com.pririvia.camera.common.widget.LoadingDialog
import com.pririvia.camera.gallery.picker.config.GalleryConfig
import com.pririvia.camera.person.EditLogoutEvent
import com.pririvia.camera.person.PersonPageFinishForLogoutEvent
import com.pririvia.camera.person.R
import com.pririvia.camera.person.view.bindPhone.BindPhoneActivity
import com.pririvia.camera.person.view.bindPhone.ChangeBindingActivity
import com.pririvia.camera.usecenter.api.UserCenterService
import com.pririvia.camera.usecenter.api.bean.User
import com.pririvia.camera.usecenter.app.FimoBaseUserActivity
import app.camera.util.LocaleHelper
import app.camera.util.StatusBarUtils
import app.person.film.PhoneMasker
import app.image.ImageLoaderFactory
import app.camera.core.gallery.crop.launch.UriPathResolver
import drag.util.AvatarCacheCleaner
import gallery.picker.GalleryPicker
import app.camera.util.ScreenUtils
import ui.toast.FimoToast
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.athena.annotation.MessageBinding
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly

class EditPersonInfoActivity : FimoBaseUserActivity() {

    companion object {
        /**
         * Used as the upper figure in the name length tip and passed to setMaxEms, which sizes the
         * field in ems rather than capping the number of characters.
         */
        const val MAX_NAME_LENGTH = 20
        /**
         * If a save completes sooner than this, finishAfterMinimumDelay waits a further full
         * MIN_SHOW_MILLIS before closing.
         */
        const val MIN_SHOW_MILLIS = 1000L
        /**
         * Gap between dismissing the loading dialog and calling finish.
         */
        const val FINISH_DELAY_MILLIS = 100L
        fun start(activity: Activity) {
            val intent = Intent(activity, EditPersonInfoActivity::class.java)
            activity.startActivity(intent)
        }
    }

    /**
     * Main-looper handler that runs the delayed finish steps after a successful save.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Created on the first showLoading call, reused by later saves, and dropped in onDestroy.
     */
    private var loadingDialog5: LoadingDialog? = null

    /**
     * Last user passed to showUser; saveUserInfo compares the typed name and the avatar path
     * against it.
     */
    private var user: User? = null

    /**
     * Avatar URL of the last shown user, written only by showAvatar.
     */
    private var avatarPath: String? = null

    /**
     * Uri returned by the picker; once set, saveUserInfo uploads this image in preference to
     * avatarPath.
     */
    private var pickedAvatarUri: Uri? = null

    /**
     * True from the start of a save until it fails; while true, showUser and showAvatar return
     * early. After a successful save it stays true until the activity finishes.
     */
    private var saving = false

    override fun getLayoutId(): Int {
        return R.layout.person_activity_edit_person_info
    }

    override fun onLayoutReady() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils.i("进入个人信息编辑页面....")
    }

    override fun onInitViews() {
        findViewById<EditText>(R.id.name)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                //No-op
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                //No-op
            }

            // Shows the current length over the maximum, for example 5 and 20 for a five-character
            // name; a null Editable counts as 0.
            override fun afterTextChanged(s: Editable?) {
                findViewById<FimoTextView>(R.id.name_length_tip)?.apply {
                    val format = getString(R.string.person_name_length_tip)
                    text = String.format(format, s?.length ?: 0, MAX_NAME_LENGTH)
                }
            }
        })
        findViewById<ImageView>(R.id.back)?.setOnClickListener(this::onBackClick)
        findViewById<FimoTextView>(R.id.logout)?.setOnClickListener(this::onLogoutClick)
        findViewById<FimoTextView>(R.id.save)?.setOnClickListener(this::onSaveClick)
        findViewById<ImageView>(R.id.avatar)?.setOnClickListener(this::onAvatarClick)
    }

    override fun onInitData(savedInstanceState: Bundle?) {
        super.onInitData(savedInstanceState)
        // Paired with Sly.unSubscribe in onDestroy, so the binder can deliver
        // PersonPageFinishForLogoutEvent to this activity only while it exists.
        Sly.subscribe(this)

        //设置状态栏高度占位
        findViewById<ImageView>(R.id.status_bar_replace)?.apply {
            // Builds new params when the view has none; otherwise it resizes the existing ones and
            // reassigns them so the view lays out again at status-bar height.
            layoutParams = if (this.layoutParams == null) {
                ViewGroup.LayoutParams(ScreenUtils.getScreenWidth(), StatusBarUtils.getStatusBarHeight())
            } else {
                this.layoutParams.width = ScreenUtils.getScreenWidth()
                this.layoutParams.height = StatusBarUtils.getStatusBarHeight()
                this.layoutParams
            }
        }
        findViewById<EditText>(R.id.name)?.setMaxEms(MAX_NAME_LENGTH)

        // Outside the China region the phone-binding views stay hidden, because showUser also
        // returns before updatePhoneView.
        if (!LocaleHelper.isChinaRegion()) {
            findViewById<View>(R.id.bind_bg)?.visibility = View.GONE
            findViewById<TextView>(R.id.bind_tip)?.visibility = View.GONE
            findViewById<TextView>(R.id.phone)?.visibility = View.GONE
            findViewById<TextView>(R.id.change_bind)?.visibility = View.GONE
            findViewById<TextView>(R.id.unbound)?.visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result with request code 68 is handled; the cropped image Uri is read from
        // the "ext_pick_photo_path" extra.
        if (resultCode == Activity.RESULT_OK && requestCode == 68) {
            val uri = data?.getParcelableExtra<Uri>("ext_pick_photo_path")
            if (uri == null) {
                FimoToast.show(R.string.person_avatar_crop_error)
                LogUtils.i("头像裁剪失败")
            } else {
                showPickedAvatar(uri)
                LogUtils.i("头像路径：$uri")
            }
        }
    }

    override fun onUserChanged(user: User?) {
        super.onUserChanged(user)
        // A null user means signed out; the event posted here comes back through the binder to
        // onMessageEvent and closes this page.
        if (user == null) {
            Sly.postMessage(PersonPageFinishForLogoutEvent(false))
        } else {
            showUser(user)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.i("退出个人信息编辑页面....")
        Sly.unSubscribe(this)
        // Clears the avatar cache each time the page is destroyed.
        AvatarCacheCleaner.clearAvatarCache(this)
        loadingDialog5 = null
    }

    private fun onBackClick(v: View) {
        finish()
    }

    private fun onLogoutClick(v: View) {
        // If UserCenterService is not available, logout is skipped but EditLogoutEvent is still
        // posted.
        Axis.getService(UserCenterService::class.java)?.logout(this)
        Sly.postMessage(EditLogoutEvent())
    }

    private fun onSaveClick(v: View) {
        saveUserInfo()
    }

    private fun onAvatarClick(view: View) {
        // Runs in lifecycleScope so the wait for the photo permission is cancelled with the
        // activity; the picker opens only when the result is exactly true, so a missing service
        // counts as refused.
        lifecycleScope.launch {
            if (Axis.getService(CommonService::class.java)?.requirePhotosAsync(this@EditPersonInfoActivity) == true) {
                val config = GalleryConfig.Builder().isCrop(true).build()
                GalleryPicker.getInstance().setConfig(config).startAvatarPicker(this@EditPersonInfoActivity)
            }
        }
    }

    private fun updatePhoneView(userPhone: String?) {

        // With no phone, tapping the bind area opens BindPhoneActivity. With a phone, the bind
        // area does nothing, and change_bind opens ChangeBindingActivity with the current number.
        // Listeners are reassigned on each call so they capture the latest number.
        if (userPhone.isNullOrEmpty()) {
            findViewById<TextView>(R.id.phone)?.visibility = View.GONE
            findViewById<TextView>(R.id.change_bind)?.visibility = View.GONE
            findViewById<TextView>(R.id.unbound)?.visibility = View.VISIBLE
            findViewById<View>(R.id.bind_bg)?.setOnClickListener { v -> onBindPhoneClick(v) }
            findViewById<TextView>(R.id.change_bind)?.setOnClickListener { v -> ignoreUnbindClick(v) }
        } else {
            findViewById<TextView>(R.id.phone)?.apply {
                visibility = View.VISIBLE
            }
            findViewById<TextView>(R.id.change_bind)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.unbound)?.visibility = View.GONE
            findViewById<TextView>(R.id.phone)?.apply {
                text = PhoneMasker.maskPhone(userPhone)
            }
            findViewById<View>(R.id.bind_bg)?.setOnClickListener { v -> ignoreBindClick(v) }
            findViewById<TextView>(R.id.change_bind)?.setOnClickListener { v -> onChangeBindClick(userPhone, v) }
        }

    }

    private fun onBindPhoneClick(view: View) {
        BindPhoneActivity.start(this)
    }

    private fun onChangeBindClick(userPhone: String, view: View) {
        ChangeBindingActivity.start(this, userPhone)
    }

    private fun ignoreUnbindClick(view: View) {
        //No-op
    }

    private fun ignoreBindClick(view: View) {
        //No-op
    }

    private fun showUser(user: User) {
        // Ignored while a save is running, so a user update cannot replace the name or avatar
        // being saved.
        if (saving) return
        this.user = user
        findViewById<EditText>(R.id.name)?.apply {
            setText(user.name)
            // Puts the cursor after the last character; skipped when the name is empty.
            if (length() > 0) {
                setSelection(length())
            }
        }
        showAvatar(user.avatar)
        // This lookup has no null check, so the layout must contain R.id.uid.
        findViewById<TextView>(R.id.uid).text = "ID:${user.id}"

        if (!LocaleHelper.isChinaRegion()) return

        updatePhoneView(user.phone)
    }

    private fun saveUserInfo() {

        // The dialog and the flag are set on the main thread before the coroutine starts, so user
        // updates arriving during the upload are already ignored.
        showLoading()
        saving = true

        val startTime = System.currentTimeMillis()

        CoroutineScope(Dispatchers.IO).launch {
            // An empty name stops the save before any upload and resets the flag so a later save
            // can run.
            val newName = findViewById<EditText>(R.id.name)?.text?.toString() ?: ""
            // 名称不能为空
            if (newName.isEmpty()) {
                withContext(Dispatchers.Main) {
                    FimoToast.show(R.string.person_save_not_null)
                    dismissLoading()
                    //重置标记
                    saving = false
                }
                return@launch
            }
            // With no user loaded the comparison is false, so the name is always sent.
            val isNameEqual = newName == user?.name

            //保存名称
            if (!isNameEqual) {
                // Any result other than true, including a missing service, counts as failure.
                val nameResult = Axis.getService(UserCenterService::class.java)?.setName(newName)
                if (nameResult != true) {
                    withContext(Dispatchers.Main) {
                        dismissLoading()
                        FimoToast.show(R.string.person_page_save_failure)
                        //重置标记
                        saving = false
                    }
                    return@launch
                }
            }

            //保存头像
            var fileToSave: File? = null

            // A file is built from avatarPath only when it differs from the loaded user's avatar.
            if (!avatarPath.isNullOrEmpty()) {
                val avatarIsEqual = avatarPath == user?.avatar //仍然是旧的头像路径，那肯定是相等的
                if (!avatarIsEqual) {
                    fileToSave = File(avatarPath!!)
                }
            }
            // A picked image replaces any file chosen above; its Uri is resolved to a local path.
            pickedAvatarUri?.let { uri ->
                val resolvePath = UriPathResolver.toFilePath(this@EditPersonInfoActivity, uri)
                fileToSave = File(resolvePath)
            }

            // If the avatar upload fails after a name change was saved, the new name stays saved
            // while the page reports failure.
            if (fileToSave != null) {
                val avatarResult = Axis.getService(UserCenterService::class.java)?.setAvatar(fileToSave!!)
                if (avatarResult != true) {
                    withContext(Dispatchers.Main) {
                        dismissLoading()
                        FimoToast.show(R.string.person_page_save_failure)
                        //重置标记
                        saving = false
                    }
                    return@launch
                }
            }

            // On success the saving flag is left set, so no late user update repaints the page
            // before it closes.
            withContext(Dispatchers.Main) {
                finishAfterMinimumDelay(startTime)
            }
        }
    }

    private fun showPickedAvatar(uri: Uri) {
        // The Uri is stored before the image view lookup, so it is kept for saving even if the
        // view is missing.
        pickedAvatarUri = uri
        ImageLoaderFactory.forActivity(this)
                .load(uri)
                .circleCrop()
                .placeholderRes(R.mipmap.person_icon_default_avatar)
                .into(findViewById<ImageView>(R.id.avatar) ?: return)
    }

    private fun showAvatar(url: String?) {
        // Skipped during a save, so avatarPath keeps the value that saveUserInfo compares.
        if (saving) return
        avatarPath = url
        ImageLoaderFactory.forActivity(this)
                .setUrl(url)
                .circleCrop()
                .placeholderRes(R.mipmap.person_icon_default_avatar)
                .into(findViewById<ImageView>(R.id.avatar) ?: return)
    }

    private fun showLoading() {
        if (loadingDialog5 == null) {
            loadingDialog5 = LoadingDialog(this, "svga/loading_normal.svga")
        }
        loadingDialog5?.apply {
            // Not cancelable, so the user cannot dismiss the dialog while the upload runs.
            setCancelable(false)
            show()
        }
    }

    private fun dismissAndFinish() {
        dismissLoading()
        // Closes FINISH_DELAY_MILLIS after dismissing the dialog.
        handler.postDelayed(this::finishActivity, FINISH_DELAY_MILLIS)
    }

    private fun finishActivity() {
        finish()
    }

    private fun dismissLoading() {
        loadingDialog5?.dismiss()
    }

    private fun finishAfterMinimumDelay(startTime: Long) {
        // If the save finished after 300 ms, closing is posted 1000 ms later and finish follows
        // 100 ms after that. At 1500 ms the page closes at once apart from that 100 ms gap.
        if (System.currentTimeMillis() - startTime < MIN_SHOW_MILLIS) {
            handler.postDelayed(this::finishAfterDelay, MIN_SHOW_MILLIS)
        } else {
            dismissAndFinish()
        }
    }

    private fun finishAfterDelay() {
        dismissAndFinish()
    }

    /**
     * Called by EditPersonInfoActivity$$SlyBinder for a PersonPageFinishForLogoutEvent; it closes
     * the page whatever the event carries.
     */
    @MessageBinding(scheduler = 0)
    fun onMessageEvent(event: PersonPageFinishForLogoutEvent) {
        finish()
    }
}
