/*
 * Lets the user pick photos in an embedded album fragment and upload them one at a time, then
 * submit their film tips and uploaded urls as one sample request. Tapping a photo toggles it in
 * selectedPhotos and swaps the upload icon. Tapping upload checks connectivity, shows a loading
 * dialog and starts a chain of uploads whose callback re-enters itself until every photo has a
 * url. Success posts a result event carrying the intent's uuid and finishes the screen; failures
 * show a network error toast and dismiss the dialog.
 */
package com.pririvia.camera.album.ui.activity

import android.app.Dialog
import android.os.Bundle
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.common.base.ext.activity.launchActivity
import ui.toast.FimoToast as AppToast
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.pririvia.camera.album.R
import com.pririvia.camera.album.api.event.UploadFilmAlbumResultEvent
import com.pririvia.camera.album.model.AlbumViewModel
import com.pririvia.camera.album.model.UploadFilmAlbumViewModel
import com.pririvia.camera.album.ui.fragment.UploadPhotoAlbumFragment
import com.pririvia.camera.common.api.CommonService
import com.pririvia.camera.data.api.bean.Photo
import com.pririvia.camera.netcenter.api.NetCenterService
import com.pririvia.camera.netcenter.api.bean.req.SampleUploadReq
import com.pririvia.camera.usecenter.app.FimoBaseUserActivity
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly

/**
 * 上传冲印照片
 */
class UploadFilmAlbumActivity : FimoBaseUserActivity() {

    //相册集合视图
    private var photoAlbumFragment: UploadPhotoAlbumFragment? = null
    //照片选中列表
    private val selectedPhotos = ArrayList<Photo>()
    //相册视图
    private var albumViewModel: AlbumViewModel? = null
    //上传照片Model
    private var uploadViewModel: UploadFilmAlbumViewModel? = null
    /**
     * Assigned inside the upload coroutine before the first uploadImageFile call; reading it
     * before any upload tap would throw UninitializedPropertyAccessException.
     */
    private lateinit var uploaderCallback: (String) -> Unit
    /**
     * Read from the intent in onAfterInit and sent back unchanged in UploadFilmAlbumResultEvent.
     */
    private var uuid = ""

    companion object {
        const val UUID_EXTRA = "UUID"

        /**
         * Puts the uuid under UUID_EXTRA, the key onAfterInit reads it back with.
         */
        fun start(activity: FragmentActivity, uuid: String) {
            val bundle = Bundle()
            bundle.putString(UUID_EXTRA, uuid)
            launchActivity(activity, UploadFilmAlbumActivity::class.java, bundle)
        }
    }

    /**
     * 内容视图
     */
    override fun getLayoutId() = R.layout.album_upload_film_album_activity

    /**
     * 视图已经ready
     */
    override fun onLayoutReady() {}

    override fun onPreInit() {
        super.onPreInit()
        albumViewModel =
                ViewModelProvider(this).get(AlbumViewModel::class.java)
        uploadViewModel =
                ViewModelProvider(this).get(UploadFilmAlbumViewModel::class.java)
        albumViewModel?.init(this, "")
    }

    /**
     * 接收传递的数据
     */
    override fun onAfterInit(extra: Bundle?) {
        super.onAfterInit(extra)
        // Falls back to an empty string, so uuid is never null even without the extra.
        uuid = intent.getStringExtra(UUID_EXTRA) ?: ""
    }

    /**
     * 初始化视图
     */
    override fun onInitData(extra: Bundle?) {
        super.onInitData(extra)
        findViewById<ImageView>(R.id.nav_back).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.iv_upload).setOnClickListener {
            // startUpload is a suspend function because of its network check, so the click runs it
            // in lifecycleScope, which is cancelled with the activity.
            lifecycleScope.launch {
                startUpload()
            }
        }
        //底层照片Fragment
        setupPhotoFragment()


    }


    /**
     * 底层照片Fragment
     */
    private fun setupPhotoFragment() {
        val fragment = UploadPhotoAlbumFragment()
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.photo_album_fragment, fragment)
        transaction.commit()
        photoAlbumFragment = fragment

        // A photo already in the list is removed, otherwise appended, so list order is the order
        // of selection and later sets upload order; contains and remove rely on Photo equality.
        photoAlbumFragment?.setPhotoCallback(object : UploadPhotoAlbumFragment.PhotoSelectionCallback {
            override fun onPhotoSelected(photo: Photo) {
                if (selectedPhotos.contains(photo)) {
                    selectedPhotos.remove(photo)
                }else{
                    selectedPhotos.add(photo)
                }
                updateUploadIcon()
            }

        })
    }


    private fun updateUploadIcon() {
        if (selectedPhotos.isEmpty()) {
            findViewById<ImageView>(R.id.iv_upload).setImageResource(R.mipmap.album_upload_photo_normal)
        }else{
            findViewById<ImageView>(R.id.iv_upload).setImageResource(R.mipmap.album_upload_photo_select)
        }
    }

    //开始上传
    private suspend fun startUpload() {
        // With nothing selected, no dialog is shown and no request is made.
        if (selectedPhotos.isEmpty()) {
            return
        }
        // The connectivity check runs on the IO dispatcher, off the main thread.
        val isConnected =  withContext(Dispatchers.IO){
            NetworkUtils.isConnected()
        }

        if (isConnected) {
            //开始上传
            val service = Axis.getService(CommonService::class.java)
            val progressDialog = service?.getLoadingDialog(this)
            progressDialog?.show()
            //异常捕获
            val handler = UploadExceptionHandler(
                CoroutineExceptionHandler,
                this@UploadFilmAlbumActivity,
                progressDialog
            )
            //依次上传选中的照片，全部上传完成后投稿
            lifecycleScope.launch(handler) {
                // currentIndex and hadUploadUrl are captured by the callback and shared by every
                // upload in one tap; a new tap starts them fresh.
                var currentIndex = 0

                val hadUploadUrl = ArrayList<String>()
                // The callback re-enters itself through the view model once per photo. An empty
                // url, a failed upload, stops the chain with the network error, and nothing is
                // submitted.
                uploaderCallback = { url ->

                    if (url.isNotEmpty()) {
                        hadUploadUrl.add(url)
                        currentIndex += 1
                        // With 3 photos, the first url makes currentIndex 1 and photo 1 is
                        // uploaded next; the third makes it 3, equal to size, so the submission
                        // branch runs.
                        if (currentIndex >= selectedPhotos.size) {
                            LogUtils.i("上传作品成功 hadUploadUrl:  $hadUploadUrl")
                            lifecycleScope.launch(handler) {
                                //作品投稿
                                try {
                                    // Tips follow selectedPhotos order, and urls were collected in
                                    // that same order, so the two arrays line up index by index.
                                    val photoTips = selectedPhotos.asFlow().map { it.filmTip }.toList()
                                    val sampleUploadReq =
                                        SampleUploadReq(photoTips.toTypedArray(),hadUploadUrl.toTypedArray())
                                    val response = Axis.getService(NetCenterService::class.java)
                                        ?.sampleUploadAsync(sampleUploadReq)
                                    val result = response?.await()
                                    // A missing service or null result only logs: the dialog is
                                    // dismissed but no toast appears and the screen stays open.
                                    if (result != null) {
                                        LogUtils.i("投稿成功")
                                        Sly.postMessage(UploadFilmAlbumResultEvent(uuid,"1","投稿成功"))
                                        finish()
                                    } else {
                                        LogUtils.i("投稿失败：e:  null")
                                    }
                                    progressDialog?.dismiss()
                                } catch (e: Exception) {
                                    LogUtils.i("投稿失败：e:  $e")
                                    AppToast.showErrorToast(this@UploadFilmAlbumActivity, R.string.network_error)
                                    progressDialog?.dismiss()
                                }
                            }
                        }else{
                            lifecycleScope.launch(handler) {
                                // Passes the same callback, so this upload's result loops back to
                                // advance currentIndex.
                                uploadViewModel?.uploadImageFile(selectedPhotos[currentIndex].effect,this@UploadFilmAlbumActivity,uploaderCallback)
                            }
                        }
                    } else {
                        AppToast.showErrorToast(this@UploadFilmAlbumActivity, R.string.network_error)
                        progressDialog?.dismiss()
                    }
                }

                uploadViewModel?.uploadImageFile(selectedPhotos[currentIndex].effect,this@UploadFilmAlbumActivity,uploaderCallback)
            }
        }else{
            // No dialog was shown on this path, so there is nothing to dismiss.
            LogUtils.i("网络未连接")
            AppToast.showToast(this@UploadFilmAlbumActivity, R.string.network_error)
        }






    }

    /**
     * Built with the CoroutineExceptionHandler key, so it serves as the exception handler for
     * coroutines launched with it; it handles what escapes the try block, such as a throw from
     * uploadImageFile, by showing the error toast and dismissing the dialog.
     */
    class UploadExceptionHandler(key: CoroutineExceptionHandler.Key, private val activity: UploadFilmAlbumActivity, private val dialog: Dialog?) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            LogUtils.i("上传作品捕获到异常: $exception")
            AppToast.showErrorToast(activity, R.string.network_error)
            dialog?.dismiss()

        }

    }

}
