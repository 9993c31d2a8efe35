/*
 * Lets the user pick one stored photo, each paired with its film by the film's tip, and then
 * either opens the editor for it or compresses and uploads it. The intent extras read in onCreate
 * choose the mode. loadFilms queries the films, then the photos, and initAdapter builds the
 * wrappers on IO before swapping them into the grid on Main. The selection state in selectedPhoto
 * and selectedPosition drives the confirm button. Upload outcomes go out through Sly as
 * UploadPhotoResultEvent, and onDestroy posts a status -1 event unless uploadDone was set.
 */
package com.pririvia.camera.sample.view.sampleChoose

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.common.widget.LoadingDialog
import com.pririvia.camera.data.api.DataService
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.ICommonViewModel
import com.pririvia.camera.data.api.bean.Photo
import com.pririvia.camera.netcenter.api.NetCenterService
import com.pririvia.camera.netcenter.api.bean.NetCenterException
import com.pririvia.camera.netcenter.api.bean.data.UploadPhotoData
import com.pririvia.camera.sample.R
import com.pririvia.camera.sample.api.event.UploadPhotoResultEvent
import com.pririvia.camera.sample.model.EditFinishEvent
import com.pririvia.camera.sample.view.SampleEditActivity
import com.pririvia.camera.sample.view.sampleChoose.adapter.SampleChooseAdapter
import com.pririvia.camera.usecenter.api.bean.User
import com.pririvia.camera.usecenter.app.FimoBaseUserActivity
import app.camera.util.ScreenUtils
import app.camera.util.StatusBarUtils
import ui.toast.FimoToast as ToastUtil
import sample.image.SampleImageCompressor
import film.item.FilmPhoto
import kotlinx.android.synthetic.main.sample_activity_sample_pick.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.net.UnknownHostException
import tv.athena.annotation.MessageBinding
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly

class SampleChooseActivity : FimoBaseUserActivity() {

    companion object {

        const val EXTRA_THEME = "THEME"
        const val EXTRA_THEME_ID = "THEME_ID"
        const val EXTRA_UUID = "UUID"

        const val EXTRA_TYPE = "TYPE"

        const val EXTRA_PHOTO_NUMBER = "PHOTO_NUMBER"

        const val EXTRA_UPLOAD_URL = "UPLOAD_URL"

        const val TYPE_SAMPLE_UPLOAD = "SAMPLE_UPLOAD"
        const val TYPE_SAMPLE_CHOOSE = "SAMPLE_CHOOSE"

        /**
         * Starts the mode that confirmSelection sends to SampleEditActivity: the type is
         * TYPE_SAMPLE_UPLOAD, the photo number is fixed at 1, the theme and theme id are passed on
         * to the editor, and no upload URL is given.
         */
        fun startChoose(
            activity: FragmentActivity,
            uuid: String = "",
            theme: String,
            themeId: Int
        ) {
            activity.startActivity(
                Intent(
                    activity, SampleChooseActivity::class.java
                ).apply {
                    putExtra(EXTRA_THEME, theme)
                    putExtra(EXTRA_THEME_ID, themeId)
                    putExtra(EXTRA_UUID, uuid)
                    putExtra(EXTRA_TYPE, TYPE_SAMPLE_UPLOAD)
                    putExtra(EXTRA_PHOTO_NUMBER, 1)
                })
        }

        /**
         * Starts the mode that uploads right away when confirm is pressed: the type is
         * TYPE_SAMPLE_CHOOSE and the photo goes to uploadUrl; no theme extras are set, so theme
         * and themeId keep their defaults.
         */
        fun startUpload(
            activity: FragmentActivity,
            uuid: String = "",
            photoNumber: Int,
            uploadUrl: String
        ) {
            activity.startActivity(
                Intent(
                    activity, SampleChooseActivity::class.java
                ).apply {
                    putExtra(EXTRA_UUID, uuid)
                    putExtra(EXTRA_TYPE, TYPE_SAMPLE_CHOOSE)
                    putExtra(EXTRA_PHOTO_NUMBER, photoNumber)
                    putExtra(EXTRA_UPLOAD_URL, uploadUrl)
                })
        }

    }

    /**
     * Set to true only on Main, after a path in uploadPhoto has already posted its own
     * UploadPhotoResultEvent, so that onDestroy does not post a second one.
     */
    private var uploadDone = false

    private var viewModel: ICommonViewModel? = null

    private var selectedPhoto: FilmPhoto? = null
    private var uploadDialog: LoadingDialog? = null
    private var adapter: SampleChooseAdapter? = null
    private val photoWrappers = ArrayList<FilmPhoto>()

    /**
     * -1 means nothing is selected; it is kept in step with selectedPhoto by the click listener in
     * initAdapter.
     */
    private var selectedPosition = -1

    private var theme = ""
    private var themeId = -1
    private var uuid = ""
    private var type = ""

    private var photoNumber = 1
    private var uploadUrl = ""

    /**
     * Keyed by film tip; if two films share a tip, the later one in the list wins. It is filled on
     * an IO thread in initAdapter.
     */
    private val filmsByTip = LinkedHashMap<String, Film>()

    override fun getLayoutId() = R.layout.sample_activity_sample_pick
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils.i("进入SampleChooseActivity页面")

        slyEnabled = false
        // The subscription is what delivers EditFinishEvent to onMessageEvent; onDestroy removes
        // it.
        Sly.subscribe(this)

        theme = intent.getStringExtra(EXTRA_THEME) ?: ""
        themeId = intent.getIntExtra(EXTRA_THEME_ID, -1)
        uuid = intent.getStringExtra(EXTRA_UUID) ?: ""

        // When no type is given, the screen falls back to the immediate-upload path.
        type = intent.getStringExtra(EXTRA_TYPE) ?: TYPE_SAMPLE_CHOOSE

        photoNumber = intent.getIntExtra(EXTRA_PHOTO_NUMBER, 1)

        uploadUrl = intent.getStringExtra(EXTRA_UPLOAD_URL) ?: ""

        initViews()

        loadFilms()

        // Nothing is selected yet, so the button starts dimmed, unclickable and showing a count of
        // 0.
        updateConfirmButton()
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.i("退出SampleChooseActivity页面")
        viewModel = null
        adapter?.setListener(null)
        Sly.unSubscribe(this)
        // Reached when the screen closes without a finished upload, for example through close, a
        // user change or an early upload failure. The status -1 event lets listeners for this uuid
        // still receive a result.
        if (!uploadDone) {
            Sly.postMessage(
                UploadPhotoResultEvent(
                    uuid, null, -1, null, null
                )
            )
            uploadDone = false
        }
    }

    @MessageBinding(scheduler = 0)
    fun onMessageEvent(event: EditFinishEvent) {
        finish()
    }

    override fun onUserChanged(user: User?) {
        super.onUserChanged(user)
        if (user == null) {
            finish()
        }
    }

    override fun onLayoutReady() {
    }

    /**
     * TYPE_SAMPLE_UPLOAD hands the photo to the editor; every other type uploads it here. Nothing
     * happens without a selection.
     */
    private fun confirmSelection() {
        if (type == TYPE_SAMPLE_UPLOAD) {
            LogUtils.i("lastSelectPhoto: ${selectedPhoto?.toString() ?: "空的"} film: ${selectedPhoto?.film?.name ?: "空的"}")
            selectedPhoto?.let {
                // A photo whose tip matched no film has a null film and is silently ignored in the
                // editor path.
                val film = it.film ?: return
                SampleEditActivity.start(
                    activity = this,
                    film = film,
                    photo = it.photo,
                    theme = theme,
                    themeId = themeId,
                    uuid = uuid
                )
            }
        } else {
            // 立即上传
            uploadPhoto()
        }
    }

    private fun dismissLoading() {
        uploadDialog?.dismiss()
    }

    private fun initAdapter(photos: List<Photo>, films: List<Film>) {
        adapter = SampleChooseAdapter(this, photoWrappers)
        recycler_view?.layoutManager = GridLayoutManager(this, 3)
        recycler_view?.adapter = adapter
        (recycler_view?.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

        // Single-select toggle. From no selection, tapping 2 just marks 2. Tapping 5 next flips 2
        // off, refreshes it, then marks and refreshes 5. Tapping 5 again flips it off, refreshes
        // it, then clears the selection and returns.
        adapter?.setListener(object : SampleChooseAdapter.OnItemClickListener {
            override fun onItemClick(i: Int, photoWrapper: FilmPhoto) {
                // The selected wrapper is always true while it is selected, so this negation acts
                // as clearing the old selection.
                selectedPhoto?.isSelected = !(selectedPhoto?.isSelected ?: false)

                if (selectedPosition != -1) {
                    adapter?.notifyItemChanged(selectedPosition)
                }

                if (selectedPosition == i) {
                    selectedPosition = -1
                    selectedPhoto = null

                    updateConfirmButton()

                    return
                }

                selectedPosition = i
                selectedPhoto = photoWrapper
                photoWrapper.isSelected = true
                adapter?.notifyItemChanged(selectedPosition)
                updateConfirmButton()
            }

        })

        // Builds the tip-to-film map and the wrapper list off the main thread. Only the list swap
        // and the notify call go back to Main.
        val scope = CoroutineScope(Dispatchers.IO)
        // Photos whose filmTip matches no film get a null film, and such photos later fail the tip
        // check in uploadPhoto.
        scope.launch {
            for (film in films) {
                filmsByTip[film.tip] = film
            }

            val wrappers = ArrayList<FilmPhoto>()

            for (photo in photos) {
                val film = filmsByTip[photo.filmTip]
                wrappers.add(FilmPhoto(film, photo))
            }

            // photoWrappers is the same list the adapter was given, so it is updated in place and
            // then notified instead of being replaced.
            withContext(Dispatchers.Main) {
                photoWrappers.clear()
                photoWrappers.addAll(wrappers)
                adapter?.notifyDataSetChanged()
            }
        }
    }

    private fun loadFilms() {
        // If the DataService is not available, viewModel stays null, no query runs and the grid
        // stays empty.
        viewModel = Axis.getService(DataService::class.java)?.getCommonViewModel(this)
        viewModel?.queryAllFilm()?.observe(this, Observer(this::onFilmsLoaded))
    }

    private fun onFilmsLoaded(films: List<Film>) {
        // Photos are only queried once the films have arrived, so that initAdapter can match each
        // photo against the full film list.
        viewModel?.queryAllPhoto()?.observe(this, Observer { onPhotosLoaded(films, it) })
    }

    private fun onPhotosLoaded(films: List<Film>, photos: List<Photo>) {
        initAdapter(photos, films)
    }

    private fun initViews() {
        // Sizes the status-bar placeholder to the screen width and the status bar height, creating
        // new layout params if the view has none.
        status_bar_replace?.apply {
            layoutParams = layoutParams?.apply {
                width = ScreenUtils.getScreenWidth()
                height = StatusBarUtils.getStatusBarHeight()
            } ?: ViewGroup.LayoutParams(ScreenUtils.getScreenWidth(), StatusBarUtils.getStatusBarHeight())
        }

        close?.setOnClickListener(this::onCloseClicked)
        confirm?.setOnClickListener(this::onConfirmClicked)
    }

    private fun onCloseClicked(view: View) {
        finish()
    }

    private fun onConfirmClicked(view: View) = confirmSelection()

    private fun uploadPhoto() {
        // Without a selection, pressing confirm does nothing and no dialog is shown.
        val photoWrapper = selectedPhoto ?: return
        showLoading()

        val scope = CoroutineScope(Dispatchers.IO)
        // The checks run in this order: the file exists, compression succeeds, the film name is
        // non-empty, and the film tip is non-empty. Any failure dismisses the dialog and shows a
        // toast but keeps the screen open with uploadDone still false.
        scope.launch {
            val photoPath = photoWrapper.photoUrl
            val file = File(photoPath)
            if (!file.exists()) {
                LogUtils.d("文件不存在: ${file.absolutePath}")
                withContext(Dispatchers.Main) {
                    dismissLoading()
                    ToastUtil.show(R.string.sample_upload_failure)
                }
                return@launch
            }
            val compress = SampleImageCompressor.compressImage(file)
            if (compress == null) {
                LogUtils.d("文件压缩失败：${file.absolutePath}")
                withContext(Dispatchers.Main) {
                    dismissLoading()
                    ToastUtil.show(R.string.sample_upload_failure)
                }
                return@launch
            } else {
                LogUtils.i("org: ${file.length()}; compress: ${compress.length()} | path: ${compress.absoluteFile}")
            }

            val filmName = photoWrapper.filmName
            if (filmName.isEmpty()) {
                LogUtils.d("FilmName is empty.")
                withContext(Dispatchers.Main) {
                    dismissLoading()
                    ToastUtil.show(R.string.sample_upload_failure)
                }
                return@launch
            }

            val filmTip = photoWrapper.film?.tip
            if (filmTip.isNullOrEmpty()) {
                LogUtils.d("Film tip is null.")
                withContext(Dispatchers.Main) {
                    dismissLoading()
                    ToastUtil.show(R.string.sample_upload_failure)
                }
                return@launch
            }

            var result: String? = null
            try {
                val data = UploadPhotoData(compress, filmName, filmTip, uploadUrl)
                // If NetCenterService is not available, result stays null and the code below still
                // reports status 1.
                val responseBody = Axis.getService(NetCenterService::class.java)?.photoUploadAsync(data)?.await()
                result = responseBody?.let { String(it.bytes(), Charsets.UTF_8) }
            } catch (e: UnknownHostException) {
                e.printStackTrace()
                LogUtils.d("上传失败，${e.message}")
                withContext(Dispatchers.Main) {
                    dismissLoading()
                    ToastUtil.show(R.string.sample_upload_failure)
                }
                return@launch
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtils.d("上传失败，${e.message}")

                // A NetCenterException keeps its own code, and any other exception is reported as
                // 400. The event is posted with status -2 before the screen closes.
                val eCode = if (e is NetCenterException) e.code else 400
                Sly.postMessage(
                    UploadPhotoResultEvent(
                        uuid, null, -2, e.message ?: "", eCode
                    )
                )
                withContext(Dispatchers.Main) {
                    dismissLoading()
                    uploadDone = true
                    finish()
                }
                return@launch
            }
            // Success is posted with status 1 and the response body decoded as UTF-8 text.
            Sly.postMessage(
                UploadPhotoResultEvent(
                    uuid, result, 1, null, null
                )
            )
            withContext(Dispatchers.Main) {
                dismissLoading()
                uploadDone = true
                finish()
            }
        }
    }

    /**
     * Only one photo can be selected, so the label is formatted with the count (0 or 1) and a
     * maximum of 1; with no selection the button is also dimmed to alpha 0.3 and made unclickable.
     */
    private fun updateConfirmButton() {
        val count: Int
        if (selectedPhoto == null) {
            count = 0
            confirm?.alpha = 0.3f
            confirm?.isClickable = false
        } else {
            count = 1
            confirm?.alpha = 1.0f
            confirm?.isClickable = true
        }

        confirm?.text = String.format(getString(R.string.sample_sample_upload_confirm), count, 1)
    }

    private fun showLoading() {
        // The dialog is created once and reused on later uploads; making it non-cancelable keeps
        // the user from dismissing it while the upload runs.
        if (uploadDialog == null) {
            uploadDialog = LoadingDialog(
                this,
                "svga/loading_normal.svga"
            )
            uploadDialog?.getTextView()?.text = getString(R.string.sample_uploading)
        }
        uploadDialog?.setCancelable(false)
        uploadDialog?.show()
    }
}
