/*
 * Shows a photo passed in by intent with its film and theme names, lets the user write a
 * description of up to 60 characters, and uploads the compressed photo with that text as a sample.
 * start packs the intent extras, and onCreate reads them into fields before wiring the views and
 * binding content. Confirm shows a loading dialog and runs the upload in an IO coroutine,
 * switching to the main thread for every toast and dismissal. On success it posts EditFinishEvent,
 * sets uploadSuccess and finishes, and onDestroy then posts UploadSampleResultEvent carrying the
 * uuid.
 */
package com.pririvia.camera.sample.view

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.album.api.AlbumService
import com.pririvia.camera.album.api.bean.Image
import com.pririvia.camera.album.api.bean.ImagePreviewType
import com.pririvia.camera.common.widget.LoadingDialog
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.Photo
import com.pririvia.camera.netcenter.api.NetCenterService
import com.pririvia.camera.netcenter.api.bean.data.UploadSampleData
import com.pririvia.camera.person.api.event.UploadSampleResultEvent
import com.pririvia.camera.sample.R
import com.pririvia.camera.sample.model.EditFinishEvent
import com.pririvia.camera.usecenter.api.bean.User
import com.pririvia.camera.usecenter.app.FimoBaseUserActivity
import com.pririvia.camera.web.api.WebService
import app.camera.util.StatusBarUtils
import app.drag.DragManager
import app.image.ImageLoaderFactory
import app.camera.util.ScreenUtils
import sample.ImageViewProvider
import sample.image.SampleImageCompressor
import ui.toast.FimoToast as AppToast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly

class SampleEditActivity : FimoBaseUserActivity() {
    private var filmName = ""
    private var filmTip = ""
    private var themeName = ""
    /**
     * -1 is kept when the intent has no theme id, and it is sent unchanged in the upload data.
     */
    private var themeId = -1
    private var uuid = ""
    private var photo: Photo? = null
    /**
     * Set only on the main thread after a successful upload, and read and reset in onDestroy so
     * the result event is posted at most once.
     */
    private var uploadSuccess: Boolean = false

    override fun getLayoutId(): Int = R.layout.sample_activity_sample_edit

    private var uploadDialog: LoadingDialog? = null
    /**
     * Span and spannable are kept as fields so onDestroy can detach the span and drop both
     * references.
     */
    private var privacySpan: ClickableSpan? = null
    private var privacySpannable: SpannableString? = null

    private fun dismissLoading() {
        uploadDialog?.dismiss()
    }

    override fun onLayoutReady() {}

    private fun bindContent() {
        // If photo or its effect is null, this return leaves bindContent at once, so the names and
        // the privacy link are not bound either.
        ImageLoaderFactory.forActivity(this)
            .setUrl(photo?.effect ?: return)
            .into(findViewById(R.id.photo_image))
        findViewById<TextView>(R.id.film_name)?.text = filmName
        findViewById<TextView>(R.id.theme_name)?.text = themeName
        findViewById<TextView>(R.id.user_privacy_policy)?.apply {
            val completeText = text.toString()
            // The layout text marks the link with braces, and "{" comes before the link, so
            // startIndex is also where the link starts once braces are removed. For example, "Read
            // {policy} now" gives start 5, end 12 and length 6, and the span covers "policy" in
            // "Read policy now".
            val startIndex = completeText.indexOf("{")
            val endIndex = completeText.indexOf("}")
            val newText = completeText.replace("{", "").replace("}", "")
            // 去掉花括号后链接文字的长度
            val linkLength = endIndex - startIndex - 1
            // 绑定点击事件
            privacySpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    Axis.getService(WebService::class.java)?.toPrivacyPolicy(this@SampleEditActivity)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#ffffff")
                    // Alpha is set after the colour, so it replaces the colour's alpha and draws
                    // the link as dimmed white (115 of 255).
                    ds.alpha = 115
                }
            }
            // 初始化spannable
            privacySpannable = SpannableString(newText)
            // 绑定点击事件到指定字段
            privacySpannable?.setSpan(privacySpan, startIndex, startIndex + linkLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // 设置点击事件生效
            movementMethod = LinkMovementMethod.getInstance()
            // 设置到TextView中
            setText(privacySpannable)
        }
    }

    private fun initViews() {
        findViewById<ImageView?>(R.id.status_bar_replace)?.apply {
            // Sizes the status bar placeholder to screen width by status bar height. Existing
            // params are changed in place and assigned back so the view is laid out again.
            layoutParams = if (this.layoutParams == null) {
                ViewGroup.LayoutParams(ScreenUtils.getScreenWidth(), StatusBarUtils.getStatusBarHeight())
            } else {
                this.layoutParams.width = ScreenUtils.getScreenWidth()
                this.layoutParams.height = StatusBarUtils.getStatusBarHeight()
                this.layoutParams
            }
        }
        findViewById<ImageView?>(R.id.back)?.setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.confirm)?.setOnClickListener {
            submitSample()
        }
        findViewById<EditText?>(R.id.photo_des)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A null Editable counts as length 0, which keeps confirm enabled.
                val inputLength = s?.length ?: 0
                updateIndicator(inputLength)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        findViewById<ImageView>(R.id.photo_image)?.setOnClickListener {
            val imageView = it as? ImageView ?: return@setOnClickListener
            // Nothing opens when no photo arrived with the intent.
            val expansionPhoto = photo ?: return@setOnClickListener
            // The same hashCode() is passed to preview below, tying the registered view to this
            // preview request.
            DragManager.getInstance().registerView(hashCode(), ImageViewProvider(imageView))
            // A missing effect path becomes an empty URL string, and the size is passed as floats.
            val image = Image(expansionPhoto.id, expansionPhoto.effect ?: "", expansionPhoto.width.toFloat(), expansionPhoto.height.toFloat())
            Axis.getService(AlbumService::class.java)?.preview(
                this@SampleEditActivity,
                arrayListOf(image),
                0, hashCode(), imageView, false,
                ImagePreviewType.FILMDETAIL
            )
        }
    }

    private fun updateIndicator(length: Int) {
        // The range is inclusive, so 60 characters still enables confirm and 61 disables it and
        // switches to the error colour.
        val color = if (length in 0..MAX_DES_LENGTH) {
            findViewById<TextView>(R.id.confirm)?.isEnabled = true
            Color.parseColor(COLOR_INDICATOR_NORMAL)
        } else {
            findViewById<TextView>(R.id.confirm)?.isEnabled = false
            Color.parseColor(COLOR_INDICATOR_ERROR)
        }
        findViewById<TextView>(R.id.indicator)?.setTextColor(color)
        findViewById<TextView>(R.id.indicator)?.text =
            String.format(getString(R.string.sample_des_indicator), length.toString(), "60")
    }

    private fun showLoading() {
        if (uploadDialog == null) {
            uploadDialog = LoadingDialog(this, "svga/loading_normal.svga")
            uploadDialog?.getTextView()?.text = getString(R.string.sample_uploading)
        }
        // Set on every show so the user cannot dismiss the dialog while an upload runs.
        uploadDialog?.setCancelable(false)
        uploadDialog?.show()
    }

    private fun submitSample() {
        showLoading()
        // Each submit gets a new IO scope, so the file check, compression and network wait stay
        // off the main thread.
        val outScope = CoroutineScope(Dispatchers.IO)
        outScope.launch {
            val path = photo?.effect ?: ""
            val file = File(path)
            // The photo's effect path is read as a local file, and if it is absent the upload
            // stops with the failure toast.
            if (!file.exists()) {
                withContext(Dispatchers.Main) {
                    AppToast.show(R.string.sample_upload_failure)
                    dismissLoading()
                }
                return@launch
            }

            val bytes = SampleImageCompressor.compressImage(file)
            // A null result from the compressor is handled as an upload failure.
            if (bytes == null) {
                withContext(Dispatchers.Main) {
                    AppToast.show(R.string.sample_upload_failure)
                    dismissLoading()
                }
                return@launch
            }

            val des = findViewById<EditText>(R.id.photo_des).text.toString()
            val data = UploadSampleData(bytes, des, themeId, filmName, filmTip)
            // The try yields either the awaited result or the caught exception. Only an Exception
            // value takes the failure branch, so a null service or any other result continues to
            // the success path.
            val editError = try {
                Axis.getService(NetCenterService::class.java)?.sampleUploadAsync(data)?.await()
            } catch (e: Exception) {
                e
            }
            if (editError is Exception) {
                editError.printStackTrace()
                LogUtils.d("上传失败，" + editError.message)
                withContext(Dispatchers.Main) {
                    AppToast.show(R.string.sample_upload_failure)
                    dismissLoading()
                }
                return@launch
            }

            // uploadSuccess is set before finish() so that onDestroy sees it and posts the result
            // event.
            withContext(Dispatchers.Main) {
                Sly.postMessage(EditFinishEvent())
                uploadSuccess = true
                AppToast.show(R.string.sample_upload_success)
                dismissLoading()
                finish()
            }
        }
    }

    /**
     * A null user closes the screen, and a signed-in user's name fills the author label.
     */
    override fun onUserChanged(user: User?) {
        super.onUserChanged(user)
        if (user == null) {
            finish()
        } else {
            findViewById<TextView>(R.id.author_name)?.text = user.name
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing string extras become empty strings.
        filmName = intent.getStringExtra(EXTRA_FILM_NAME) ?: ""
        filmTip = intent.getStringExtra(EXTRA_FILM_TIP) ?: ""
        themeName = intent.getStringExtra(EXTRA_THEME) ?: ""
        themeId = intent.getIntExtra(EXTRA_THEME_ID, -1)
        uuid = intent.getStringExtra(EXTRA_UUID) ?: ""
        photo = intent.getParcelableExtra(EXTRA_PHOTO)

        // Listeners are attached first, then content is bound, then the counter is drawn for an
        // empty description, which also enables confirm.
        initViews()
        bindContent()
        updateIndicator(0)
    }

    override fun onDestroy() {
        super.onDestroy()
        uploadDialog = null
        privacySpannable?.removeSpan(privacySpan)
        privacySpannable = null
        privacySpan = null

        // Reported only after a successful upload, with the uuid given to start.
        if (uploadSuccess) {
            uploadSuccess = false
            Sly.postMessage(UploadSampleResultEvent(uuid, true))
        }
    }

    companion object {
        const val MAX_DES_LENGTH = 60

        /**
         * ARGB hex: the error colour is red at about 60% opacity, and the normal colour is white
         * at about 30%.
         */
        const val COLOR_INDICATOR_ERROR = "#99FF4C4C"
        const val COLOR_INDICATOR_NORMAL = "#4CFFFFFF"

        /**
         * These keys are shared by start, which writes the extras, and onCreate, which reads them.
         */
        const val EXTRA_PHOTO = "PHOTO"
        const val EXTRA_FILM_NAME = "FILM_NAME"
        const val EXTRA_FILM_TIP = "FILM_TIP"
        const val EXTRA_THEME = "THEME"
        const val EXTRA_THEME_ID = "THEME_ID"
        const val EXTRA_UUID = "UUID"

        /**
         * Only the film's name and tip are forwarded. uuid defaults to empty and is returned
         * unchanged in the result event after a successful upload.
         */
        fun start(
            activity: FragmentActivity,
            film: Film,
            photo: Photo,
            theme: String,
            themeId: Int,
            uuid: String = ""
        ) {
            val intent = Intent(activity, SampleEditActivity::class.java)
            intent.putExtra(EXTRA_PHOTO, photo)
            intent.putExtra(EXTRA_FILM_NAME, film.name)
            intent.putExtra(EXTRA_FILM_TIP, film.tip)
            intent.putExtra(EXTRA_THEME, theme)
            intent.putExtra(EXTRA_THEME_ID, themeId)
            intent.putExtra(EXTRA_UUID, uuid)
            activity.startActivity(intent)
        }
    }
}
