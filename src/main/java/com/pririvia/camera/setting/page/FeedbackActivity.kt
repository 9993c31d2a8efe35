/*
 * Collects a feedback form and submits it together with merged log files. The form has a type
 * picked from two radio rows, an optional film name, free text, a contact field and an optional
 * image. onCreate binds the views and listeners, starts loading the film list into filmNames for
 * the popup adapter, and preselects the film-related type when a film name is passed in. Radio
 * clicks, the popup callback and image picking write the shared fields selectedType, selectedFilm
 * and selectedImageUri. onSubmitClick reads those fields when it builds the payload on
 * Dispatchers.IO.
 */
package com.pririvia.camera.setting.page

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.camera.util.BitmapFileWriter
import app.camera.util.BuglyHelper
import app.camera.util.StatusBarUtils
import app.device.AppPreferences
import app.device.LogFileWriter
import app.device.LogReportUtils
import app.image.ImageLoaderFactory
import gallery.picker.GalleryPicker
import ui.toast.FimoToast as ToastHelper
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.pririvia.camera.base.util.AppCacheFileUtils
import com.pririvia.camera.common.api.CommonService
import com.pririvia.camera.common.app.FimoBaseActivity
import com.pririvia.camera.data.api.DataService
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.gallery.picker.config.GalleryConfig
import com.pririvia.camera.netcenter.api.bean.FeedbackLocalData
import com.pririvia.camera.setting.R
import com.pririvia.camera.setting.adpter.FilmNameAdpter
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.athena.core.axis.Axis
import tv.athena.util.common.SizeUtils
import java.io.File

/**
 * Also receives film picks from the popup list, because it is passed to FilmNameAdpter as its
 * OnFilmSelectedListener.
 */
class FeedbackActivity : FimoBaseActivity(), FilmNameAdpter.OnFilmSelectedListener {
    var recyclerView: RecyclerView? = null
    var adapter: FilmNameAdpter? = null
    private var galleryConfig: GalleryConfig? = null
    private lateinit var showChooseImage: RelativeLayout
    private lateinit var showImage: RelativeLayout
    private var selectedImageUri: Uri? = null
    private lateinit var imageView: ImageView
    private var typeGroup: RadioGroup? = null
    private var typeGroup2: RadioGroup? = null
    private var radio0: RadioButton? = null
    private var radio1: RadioButton? = null
    private var radio2: RadioButton? = null
    private var radio3: RadioButton? = null
    private var radio4: RadioButton? = null
    private var filmLayout: RelativeLayout? = null
    private var filmNameText: TextView? = null
    private var filmIcon: ImageView? = null
    private var popupWindow: PopupWindow? = null

    /**
     * The same list instance is handed to FilmNameAdpter in onCreate, so populateFilmNames fills
     * the adapter's data in place; entries are only ever added, never removed.
     */
    private val filmNames = ArrayList<String>()
    /**
     * selectedType is reset to radio0's label in onCreate. selectedFilm stays empty until a
     * film-related type is chosen or a film is picked from the popup.
     */
    private var selectedType = ""
    private var selectedFilm = ""


    /**
     * 获取布局资源ID
     */
    override fun getLayoutId() = R.layout.setting_activity_feedback

    override fun onLayoutReady() {}

    /**
     * 响应影片列表选择结果，并同步反馈影片名称显示和已选影片状态。
     */
    override fun onFilmSelected(item: String) {
        filmNameText?.text = item
        // The value is read back from the TextView, so selectedFilm always matches the name on
        // screen, whichever type is currently checked.
        selectedFilm = filmNameText?.text as String
    }

    /**
     * 接收系统返回结果，处理相册图片选择结果并同步页面预览状态。
     */
    // 处理选择的图片
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed result leaves the current preview and selectedImageUri untouched.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // Only request code 68 is handled; any other code is ignored even when the result
                // is OK.
                68 -> {
                    // The Uri is read from the "ext_pick_photo_path" extra. A missing extra or
                    // null data yields null, which showSelectedImage ignores.
                    val uri = data?.getParcelableExtra<Uri?>("ext_pick_photo_path")
                    showSelectedImage(uri)
                }
            }
        }
    }

    /**
     * 在页面创建时初始化状态栏、表单控件、影片列表和事件监听。
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.addTopMargin(findViewById(R.id.nav))

        // A default picker config built once; onChooseImageClick does nothing while it is null.
        galleryConfig = GalleryConfig.Builder().build()

        // 返回按钮
        findViewById<ImageView>(R.id.nav_back).setOnClickListener {
            onBackClick(this, it)
        }
        // Null when the page is opened through startFeedback, because only startFeedbackWithFilm
        // puts this extra.
        val filmName = intent.getStringExtra(FILM_NAME)

        // 剩余可输入字数（200减去已输入长度）
        val editText = findViewById<EditText>(R.id.edit)
        val numText = findViewById<TextView>(R.id.edit_text_number)
        // TextCounter rewrites numText on every edit. For example, 35 typed characters show 165.
        editText.addTextChangedListener(TextCounter(numText, editText))

        showChooseImage = findViewById(R.id.show_choose_image)
        showChooseImage.setOnClickListener { view ->
            onChooseImageClick(view)
        }
        showImage = findViewById(R.id.show_image)
        imageView = findViewById(R.id.image)
        showImage.setOnClickListener {
            onImageClick(it)
        }

        // 联系方式
        val contact = findViewById<TextView>(R.id.contact)
        // 提交
        findViewById<TextView>(R.id.submit).setOnClickListener {
            onSubmitClick(editText, contact, it)
        }

        typeGroup = findViewById(R.id.rg_type)
        typeGroup2 = findViewById(R.id.rg_type2)
        radio0 = findViewById(R.id.radio0)
        radio1 = findViewById(R.id.radio1)
        radio2 = findViewById(R.id.radio2)
        radio3 = findViewById(R.id.radio3)
        radio4 = findViewById(R.id.radio4)
        // The first option is the default, so submitting without touching the radios sends
        // radio0's label as the type.
        selectedType = radio0?.text.toString()
        filmLayout = findViewById(R.id.rl_film)
        filmNameText = findViewById(R.id.tv_film_choose)
        filmIcon = findViewById(R.id.ic_all_film)
        // With an incoming name, the page shows it and checks radio1. It then calls
        // onRadioButtonClicked directly so that selectedType, selectedFilm, the text colours and
        // the film row all match the checked state.
        if (!TextUtils.isEmpty(filmName)) {
            filmNameText?.text = filmName
            radio1?.isChecked = true
            onRadioButtonClicked(findViewById(R.id.radio1))
        }

        //弹窗
        val layoutView = layoutInflater.inflate(R.layout.popwindow_list_layout, null)
        recyclerView = layoutView.findViewById(R.id.film_recycle)

        // 请求数据
        val service = Axis.getService(DataService::class.java)
        val dataModel = service?.getCommonViewModel(this)
        // Observer registration waits until the activity is resumed. The LiveData observer is then
        // tied to this activity's lifecycle.
        lifecycleScope.launchWhenResumed {
            // The incoming film name is passed along so the first list entry does not replace a
            // name set from the intent.
            dataModel?.queryAllFilm()?.observe(this@FeedbackActivity) { list ->
                populateFilmNames(filmName, list)
            }
        }
        adapter = FilmNameAdpter(this, filmNames, this)
        recyclerView?.layoutManager = LinearLayoutManager(this)
        recyclerView?.adapter = adapter
        filmIcon?.setOnClickListener { showFilmPopup(layoutView, it) }
    }

    /**
     * 关闭当前页面
     */
    private fun onBackClick(
        activity: FeedbackActivity,
        view: View
    ) {
        activity.finish()
    }

    /**
     * 申请相册权限后启动图片选择器。
     */
    private fun onChooseImageClick(view: View) {
        val config = galleryConfig ?: return
        lifecycleScope.launch {
            val commonService = Axis.getService(CommonService::class.java) ?: return@launch
            // The picker opens only when the suspending permission request returns true. False,
            // null or a missing CommonService do nothing.
            if (commonService.requirePhotosAsync(this@FeedbackActivity) == true) {
                GalleryPicker.getInstance()
                    .setConfig(config)
                    .launchPicker(this@FeedbackActivity)
            }
        }
    }

    /**
     * 当图片被选中时
     */
    private fun showSelectedImage(uri: Uri?) {
        // A null Uri leaves the preview and the stored selection as they were.
        if (uri == null) return
        ImageLoaderFactory.forView(imageView)
            .load(uri)
            .into(imageView)
        // The preview and the chooser swap visibility. INVISIBLE keeps each container's layout
        // space, so the form does not shift.
        showImage.visibility = View.VISIBLE
        showChooseImage.visibility = View.INVISIBLE
        selectedImageUri = uri
    }

    /**
     * Tapping the preview discards the image: the chooser comes back and the Uri is cleared, so a
     * later submit sends no image.
     */
    private fun onImageClick(view: View) {
        showImage.visibility = View.INVISIBLE
        showChooseImage.visibility = View.VISIBLE
        selectedImageUri = null
    }

    private fun showFilmPopup(
        layoutView: View,
        view: View
    ) {
        // The popup is created lazily, once, with a width of filmLayout's width at first open
        // minus 30 px and a height of 225 dp. If filmLayout is null it stays null, and the next
        // click tries again.
        if (popupWindow == null) {
            popupWindow = filmLayout?.let {
                PopupWindow(
                    layoutView,
                    it.width - 30,
                    SizeUtils.dp2px(225f)
                )
            }
        }
        // An outside-touchable popup with a background drawable is dismissed by taps outside it.
        // It is anchored 3.5 dp below the film row.
        popupWindow?.apply {
            isOutsideTouchable = true
            isTouchable = true

            setBackgroundDrawable(resources.getDrawable(R.drawable.setting_feedback_popbg))
            //下拉关联
            showAsDropDown(filmLayout, 0, SizeUtils.dp2px(3.5f))
        }
    }

    /**
     * 按选中项更新反馈类型、影片名称、文字颜色和影片选择栏显示。
     */
    fun onRadioButtonClicked(view: View) {
        // Events for a button that was unchecked match no branch body, so only the newly checked
        // button updates state.
        val checked = (view as RadioButton).isChecked
        // The two RadioGroups act as one choice: a pick in one row clears the other row. radio1
        // and radio2 keep the shown film name and show the film row; radio0, radio3 and radio4
        // clear selectedFilm and hide it. For example, with film "A" shown, tapping radio2 gives
        // selectedFilm "A"; tapping radio3 next clears the first row and sets selectedFilm to "".
        when (view.getId()) {
            R.id.radio0 -> if (checked) {
                typeGroup2?.clearCheck() //清空第二排选项
                selectedType = radio0?.text as String
                selectedFilm = ""
                // The checked label gets #D8D8D8 and every other option gets #666666; each branch
                // repeats this for its own button.
                radio0?.setTextColor(Color.parseColor("#D8D8D8"))
                radio1?.setTextColor(Color.parseColor("#666666"))
                radio2?.setTextColor(Color.parseColor("#666666"))
                radio3?.setTextColor(Color.parseColor("#666666"))
                radio4?.setTextColor(Color.parseColor("#666666"))
                filmLayout?.visibility = View.GONE
            }

            R.id.radio1 -> if (checked) {
                typeGroup2?.clearCheck() //清空第二排选项
                selectedType = radio1?.text as String
                selectedFilm = filmNameText?.text as String
                radio1?.setTextColor(Color.parseColor("#D8D8D8"))
                radio0?.setTextColor(Color.parseColor("#666666"))
                radio2?.setTextColor(Color.parseColor("#666666"))
                radio3?.setTextColor(Color.parseColor("#666666"))
                radio4?.setTextColor(Color.parseColor("#666666"))
                filmLayout?.visibility = View.VISIBLE
            }

            R.id.radio2 -> if (checked) {
                typeGroup2?.clearCheck()
                selectedType = radio2?.text as String
                selectedFilm = filmNameText?.text as String
                radio2?.setTextColor(Color.parseColor("#D8D8D8"))
                radio1?.setTextColor(Color.parseColor("#666666"))
                radio0?.setTextColor(Color.parseColor("#666666"))
                radio3?.setTextColor(Color.parseColor("#666666"))
                radio4?.setTextColor(Color.parseColor("#666666"))
                filmLayout?.visibility = View.VISIBLE
            }

            R.id.radio3 -> if (checked) {
                typeGroup?.clearCheck() //清空第一排选项
                selectedType = radio3?.text as String
                selectedFilm = ""
                radio3?.setTextColor(Color.parseColor("#D8D8D8"))
                radio0?.setTextColor(Color.parseColor("#666666"))
                radio2?.setTextColor(Color.parseColor("#666666"))
                radio1?.setTextColor(Color.parseColor("#666666"))
                radio4?.setTextColor(Color.parseColor("#666666"))
                filmLayout?.visibility = View.GONE
            }

            R.id.radio4 -> if (checked) {
                typeGroup?.clearCheck() //清空第一排选项
                selectedType = radio4?.text as String
                selectedFilm = ""
                radio4?.setTextColor(Color.parseColor("#D8D8D8"))
                radio0?.setTextColor(Color.parseColor("#666666"))
                radio2?.setTextColor(Color.parseColor("#666666"))
                radio3?.setTextColor(Color.parseColor("#666666"))
                radio1?.setTextColor(Color.parseColor("#666666"))
                filmLayout?.visibility = View.GONE
            }
        }
    }

    /**
     * 校验反馈内容并提交反馈数据、日志和可选图片。
     */
    private fun onSubmitClick(
        editText: EditText,
        contact: TextView,
        view: View
    ) {
        // With empty feedback text, only a toast is shown: no coroutine starts and no loading
        // dialog appears.
        if (editText.text.isEmpty()) {
            ToastHelper.showToast(activity = this, R.string.setting_enter_your_opinion)
            return
        }

        lifecycleScope.launch {
            try {
                // The finally block dismisses this dialog on every exit path, including the early
                // return when offline and the error path.
                showLoadingDialog()

                val isConnected = withContext(Dispatchers.IO) { NetworkUtils.isConnected() }
                if (!isConnected) {
                    LogUtils.i("网络未连接")
                    ToastHelper.showToast(this@FeedbackActivity, R.string.setting_network_not_connected)
                    return@launch
                }

                LogUtils.i("UserName: ${AppPreferences.instance.userName}")
                LogUtils.i("UserAvatar: ${AppPreferences.instance.userAvatar}")
                // The token itself is never logged, only "null" or a masked marker.
                LogUtils.i("UserToken: ${if (AppPreferences.instance.userToken2 == null) "null" else "***"}")

                LogUtils.i("AppSignatureMD5: ${AppUtils.getAppSignaturesMD5().firstOrNull()}")

                LogUtils.i("请求意见反馈")

                withContext(Dispatchers.IO) {
                    // image starts as null and is filled only when a picture was chosen. The log
                    // field is not set here, so its value comes from FeedbackLocalData itself.
                    val feedbackData = FeedbackLocalData(
                        bugType = selectedType, //反馈类型
                        filmName = selectedFilm,//影卷
                        advice = editText.text.toString(), //反馈内容
                        contact = contact.text.toString(), //联系方式
                        image = null
                    )

                    // The picked image is compressed to a fixed file name in the "temp" cache
                    // directory, so each submission overwrites the previous file.
                    selectedImageUri?.also { uri ->
                        val selectedAlbumPath =
                            AppCacheFileUtils.getCacheDir("temp").absolutePath + File.separator + "fimo_advice.jpg"
                        BitmapFileWriter.compressUri(
                            this@FeedbackActivity,
                            uri,
                            selectedAlbumPath
                        )
                        feedbackData.image = File(selectedAlbumPath)
                    }

                    delay(500)

                    // 生成日志文件
                    LogFileWriter.instance.mergeLogFiles()

                    // After a 500 ms pause and the log merge, the payload is serialized with Gson.
                    // The image file and log are passed to the upload separately from the JSON.
                    val data = Gson().toJson(feedbackData)
                    LogReportUtils.sendFeedbackLog(data, feedbackData.image, feedbackData.log)
                }

                // Reached only when the whole IO block finishes without throwing. The page then
                // closes through onBackPressed.
                ToastHelper.showResult(activity = this@FeedbackActivity, R.string.setting_submit_success)
                onBackPressed()
            } catch (e: Exception) {
                // On any exception the log file is deleted on IO, the error is logged and
                // reported, and a failure toast is shown. The page stays open so the form can be
                // submitted again.
                withContext(Dispatchers.IO) {
                    LogFileWriter.instance.deleteLogFile()
                }
                LogUtils.i("意见反馈失败，$e")
                BuglyHelper.reportException(e)
                ToastHelper.showResult(activity = this@FeedbackActivity, R.string.setting_submit_fail)
            } finally {
                dismissLoadingDialog()
            }
        }
    }

    /**
     * 将影片名称加入下拉列表数据，未指定影片时默认显示第一项。
     */
    private fun populateFilmNames(filmName: String?, list: List<Film>): kotlin.Unit {
        // Names are appended in the order the list delivers them; every emission of the LiveData
        // appends again.
        for (film in list) {
            filmNames.add(film.name)
        }
        // The first name becomes the default only when no film name came in the intent.
        // selectedFilm is not changed here; it picks up this text when radio1 or radio2 is
        // clicked. For example, with a list of A and B and no extra, the row shows "A" while
        // selectedFilm stays "".
        if (filmNames.size > 0 && TextUtils.isEmpty(filmName)) {
            filmNameText?.text = filmNames[0]
        }
    }

    /**
     * Shows how many of 200 characters remain. It updates only on text changes, so the value shown
     * before the first edit comes from the layout.
     */
    private class TextCounter internal constructor(private val textView: TextView,
                                                   private val editText: EditText) :
     TextWatcher {
        override fun beforeTextChanged(
            charSequence: CharSequence?,
            i: Int,
            i1: Int,
            i2: Int
        ) {
        }

        override fun onTextChanged(
            charSequence: CharSequence?,
            i: Int,
            i1: Int,
            i2: Int
        ) {
            textView.text = "${200 - editText.length()}"
        }

        override fun afterTextChanged(editable: Editable?) {}
    }

    /**
     * There are two entry points. Only startFeedbackWithFilm adds the FILM_NAME extra, which
     * onCreate uses to preselect radio1 and show that film.
     */
    companion object Launcher {
        private const val FILM_NAME = "filmName"

        fun startFeedback(context: Context) {
            val intent = Intent(context, FeedbackActivity::class.java)
            context.startActivity(intent)
        }

        fun startFeedbackWithFilm(context: Context, filmNmae: String) {
            val intent = Intent(context, FeedbackActivity::class.java)
            intent.putExtra(FILM_NAME, filmNmae)
            context.startActivity(intent)
        }
    }
}
