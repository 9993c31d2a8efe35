/*
 * Lets the user pick photos from an embedded album page, gathers them in a horizontal strip, and
 * uploads them along with a contact handle. PhotoAlbumFragment reports taps to PhotoSelectAdapter,
 * whose SelectionListener updates the count label and the print button. The print button opens the
 * contact dialog, whose confirm callback compresses the chosen photos and uploads them on
 * uploadScope. The result returns through UploadHandler as message 0, which calls
 * showResultDialog; that posts message 1 one second later to swap the loading dialog for the
 * result dialog. Message 2 hides a tips banner, and the view fields stay null until onInitData
 * assigns them, so every use goes through safe calls.
 */
package com.pririvia.camera.album.ui.sample

import android.animation.ValueAnimator
import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.album.R
import com.pririvia.camera.album.adapter.sample.PhotoSelectAdapter
import com.pririvia.camera.album.model.AlbumViewModel
import com.pririvia.camera.album.ui.activity.AlbumActivity
import com.pririvia.camera.album.ui.dialog.PhotoUploadContactDialog
import com.pririvia.camera.album.ui.dialog.PhotoUploadResultDialog
import com.pririvia.camera.album.ui.fragment.PhotoAlbumFragment
import com.pririvia.camera.base.util.AppCacheFileUtils
import com.pririvia.camera.base.util.CoroutineScopeKit
import com.pririvia.camera.common.app.FimoBaseActivity
import com.pririvia.camera.common.widget.FimoTextView
import com.pririvia.camera.common.widget.LoadingDialog
import com.pririvia.camera.data.api.bean.Photo
import com.pririvia.camera.netcenter.api.NetCenterService
import com.pririvia.camera.netcenter.api.bean.UploadWorksData

import app.device.AppPreferences.AppPrefs
import app.camera.util.BitmapFileWriter
import app.camera.util.BuglyHelper
import app.camera.util.ScreenUtils
import app.camera.util.StatusBarUtils
import app.camera.util.exitToBottom
import app.camera.util.launch
import crop.launch.ExifUtils

import java.io.File
import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive

import tv.athena.core.axis.Axis

class AllAlbumPickActivity : FimoBaseActivity() {
    private var albumFragment: PhotoAlbumFragment? = null
    /**
     * Slide-in animation of the tips banner, kept so a close click or message 2 can play it in
     * reverse to move the banner back out of view.
     */
    private var tipsAnimator: ValueAnimator? = null
    private var loadingDialog2: LoadingDialog? = null
    private var contactDialog: PhotoUploadContactDialog? = null
    private var resultDialog: PhotoUploadResultDialog? = null

    private var emptyView: TextView? = null
    private var countView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var printButton: Button? = null

    private var adapter: PhotoSelectAdapter? = null

    /**
     * Built while the activity is constructed, so the no-argument Handler binds to the looper of
     * that thread; upload results reach the dialogs only through it.
     */
    private val handler = UploadHandler(this)

    /**
     * Runs compression and upload off the main thread; it is cancelled in onDestroy, after which
     * the upload block stops before posting its result.
     */
    private val uploadScope = CoroutineScope(Dispatchers.IO)

    override fun getLayoutId(): Int {
        return R.layout.album_activity_all_album_pick
    }

    override fun onPreInit() {
        super.onPreInit()
        // The photo page reads the activity's album model, which lists every photo once initialised.
        ViewModelProvider(this).get(AlbumViewModel::class.java).init(this, "")
    }

    override fun onAfterInit(savedInstanceState: Bundle?) {
        super.onAfterInit(savedInstanceState)

        //init fragment
        if (albumFragment == null) {
            // The fragment is built and added to R.id.frame only once; any later call just shows
            // the existing instance.
            albumFragment = PhotoAlbumFragment()
            albumFragment?.applyHeaderPadding(null)
            albumFragment?.setCallback(object : PhotoAlbumFragment.AlbumCallback {
                override fun onPhotoSelected(image: Photo) {
                    adapter?.toggleSelection(image)
                }
            })
            albumFragment?.updateScrollListener(AlbumSelectionListener(albumFragment!!, this))

            val fragment = albumFragment ?: return
            supportFragmentManager.beginTransaction().add(R.id.frame, fragment).commit()
        }
        val fragment = albumFragment ?: return
        supportFragmentManager.beginTransaction().show(fragment).commit()

        //init adapter
        adapter = PhotoSelectAdapter(object : PhotoSelectAdapter.SelectionListener {
            override fun onSelectionChanged(photo: Photo, added: Boolean) {
                // The label shows the adapter's item count over a fixed 5, so three selected
                // photos give "3/5"; the print button is enabled only while at least one photo is
                // selected.
                countView?.text = "${adapter?.itemCount ?: 0}/5"
                printButton?.isEnabled = (adapter?.itemCount ?: 0) > 0
                // Only additions are pushed back to the album page; a removal only refreshes the
                // label and button.
                if (added) {
                    albumFragment?.updatePhoto(photo)
                }
            }

            override fun onSelectionDone() {
                countView?.text = "${adapter?.itemCount ?: 0}/5"
                printButton?.isEnabled = (adapter?.itemCount ?: 0) > 0
                // Scrolls the strip 100dp sideways, converted to pixels with ScreenUtils.dpToPx.
                recyclerView?.smoothScrollBy(ScreenUtils.dpToPx(100F), 0)
            }

        })
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL)
        val divider = ResourcesCompat.getDrawable(resources, R.drawable.album_divider_6, null)
        if (divider != null) {
            dividerItemDecoration.setDrawable(divider)
        }
        recyclerView?.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recyclerView?.addItemDecoration(dividerItemDecoration)
        recyclerView?.adapter = adapter
    }

    override fun onInitViews() {
        super.onInitViews()
        printButton?.setOnClickListener { onConfirmClick(it) }
        // The banner appears only while the preference flag is unset; both the close button and
        // the five-second timeout set it.
        if (!AppPrefs().isSampleUploadTipsShow) {
            this.findViewById<FimoTextView>(R.id.tips)?.visibility = View.VISIBLE
            this.findViewById<View>(R.id.close_tips)?.visibility = View.VISIBLE
            this.findViewById<FimoTextView>(R.id.tips)?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val tipsView = this@AllAlbumPickActivity.findViewById<FimoTextView>(R.id.tips)
                    // Waits for a layout pass in which the banner has a nonzero measured height,
                    // because the animation's start offset depends on that height.
                    if (tipsView != null && tipsView.measuredHeight != 0 && (this@AllAlbumPickActivity.findViewById<FimoTextView>(
                            R.id.tips
                        ) != null)
                    ) {
                        // Moves the banner and its close button from one banner height above their
                        // place down to it; a 120px banner goes from -120 to 0 over 500ms, slowing
                        // toward the end.
                        val animator = ValueAnimator.ofFloat(0F - tipsView.measuredHeight, 0F)
                        animator.duration = 500
                        animator.interpolator = DecelerateInterpolator()
                        animator.addUpdateListener { animation ->
                            val value = animation.animatedValue as Float
                            this@AllAlbumPickActivity.findViewById<FimoTextView>(R.id.tips)?.translationY =
                                value
                            this@AllAlbumPickActivity.findViewById<View>(R.id.close_tips)?.translationY =
                                value
                        }
                        animator.start()
                        // hide the tips again after five seconds
                        handler.sendEmptyMessageDelayed(2, 5 * 1000L)
                        tipsAnimator = animator
                        // Removing the listener makes the slide-in run only once; later layout
                        // passes would otherwise start it again.
                        tipsView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                }
            })

            this.findViewById<View>(R.id.close_tips)?.setOnClickListener { onCloseTipsClick(it) }
        }
    }

    override fun onInitData(savedInstanceState: Bundle?) {
        super.onInitData(savedInstanceState)
        // When StatusBarUtils.addTopMargin returns true, the safe_background view is sized to the
        // status bar height.
        if (StatusBarUtils.addTopMargin(this.findViewById<View>(R.id.background))) {
            this.findViewById<View>(R.id.safe_background).layoutParams.height =
                StatusBarUtils.getStatusBarHeight()
        }

        this.findViewById<TextView>(R.id.title).setText(R.string.album_choose_photos)
        // Views are looked up here; until then these fields are null, and listeners set in the
        // other hooks reach them only through safe calls.
        countView = this.findViewById(R.id.tv_select_count)
        recyclerView = this.findViewById(R.id.rv_select)
        printButton = this.findViewById(R.id.btn_print)
        emptyView = this.findViewById(R.id.sample_empty)
    }

    override fun onLayoutReady() {
    }

    /**
     * Drops both upload dialogs so they are built again next time, and removes pending messages 0
     * and 1 so no result dialog appears after leaving; message 2 stays queued.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        contactDialog?.clear()
        contactDialog = null
        resultDialog?.clear()
        resultDialog = null
        handler.removeMessages(0)
        handler.removeMessages(1)
        exitToBottom()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The null token removes every pending message and callback, including the tips timeout;
        // cancelling uploadScope makes the isActive check in the upload block skip posting.
        handler.removeCallbacksAndMessages(null)
        uploadScope.cancel()
    }

    private fun onConfirmClick(view: View) {
        showContactDialog()
    }

    private fun onCloseTipsClick(view: View) {
        // Setting the flag keeps the banner from showing on later visits; removing message 2 stops
        // the timeout from reversing the animation a second time.
        AppPrefs().isSampleUploadTipsShow = true
        tipsAnimator?.reverse()
        handler.removeMessages(2)
    }

    //上传contact dialog
    private fun showContactDialog() {
        // The dialog is built once and reused, so a retry from the result dialog reopens the same
        // instance with the same listener.
        if (contactDialog == null) {
            contactDialog =
                PhotoUploadContactDialog(this, object : PhotoUploadContactDialog.ContactListener {
                    override fun onContactConfirmed(type: Int, contact: String) {
                        // With no selection list, neither the loading dialog nor an upload is
                        // started.
                        if (adapter?.selectedPhotos == null) return
                        LogUtils.i("开始上传样片")
                        showLoadingDialog2()
                        val selectedPhotos = adapter?.selectedPhotos ?: return
                        with(CoroutineScopeKit) {
                            uploadScope.catchLaunch(Dispatchers.IO) {
                                val data = UploadWorksData()
                                // Contact type 0 fills the wx field; any other type fills email.
                                if (type == 0) {
                                    data.wx = contact
                                } else {
                                    data.email = contact
                                }
                                data.images = compressPhotos(selectedPhotos)

                                // A missing service or a null reply counts as a failed upload
                                // (false).
                                val resp = Axis.getService(NetCenterService::class.java)
                                    ?.uploadWorksAsync(data)?.await() ?: false
                                // Once the scope has been cancelled, the result is dropped rather
                                // than posted to the handler of a finished activity.
                                if (!uploadScope.isActive) return@catchLaunch
                                // Passing the result through the handler moves it onto the
                                // handler's thread, where the dialogs are updated.
                                val msg = handler.obtainMessage()
                                msg.what = 0
                                msg.obj = resp
                                handler.sendMessage(msg)
                            }
                        }
                    }

                })
        }
        contactDialog?.show()
    }

    private fun showLoadingDialog2() {
        if (loadingDialog2 == null) {
            // The loading dialog is created once and reused across uploads.
            loadingDialog2 = LoadingDialog(this, "svga/loading_normal.svga")
        }
        loadingDialog2?.getTextView()?.setText(R.string.album_uploading)
        loadingDialog2?.show()
    }

    /**
     * Builds the result dialog once, then posts message 1 with a one-second delay; the handler
     * dismisses the loading dialog and shows the result only then, so loading stays visible for
     * that extra second. Reload reopens the contact dialog for another attempt, and close leaves
     * the page through onBackPressed.
     */
    private fun showResultDialog(result: Boolean) {
        if (resultDialog == null) {
            resultDialog =
                PhotoUploadResultDialog(this, object : PhotoUploadResultDialog.ResultListener {
                    override fun onReload() {
                        showContactDialog()
                    }

                    override fun close() {
                        onBackPressed()
                    }
                })
        }
        val msg = handler.obtainMessage()
        msg.what = 1
        msg.obj = result
        handler.sendMessageDelayed(msg, 1000L)
    }

    /**
     * Each photo with a non-empty effect path is decoded, scaled by BitmapFileWriter.scaleBitmap
     * with MAX_IMAGE_SIZE as the bound, and saved as a JPEG named after the text following its
     * last slash, so "/dcim/a/b.jpg" is saved as b.jpg under the folder from
     * AppCacheFileUtils.j("temp"). Photos without a path are skipped, and one that throws is
     * logged and reported through BuglyHelper without stopping the loop, so the list may be
     * shorter than the input and is empty for empty input.
     */
    private fun compressPhotos(photos: ArrayList<Photo>): List<UploadWorksData.Image> {
        LogUtils.i("开始压缩样片，样片总数为：" + photos.size)
        val images: MutableList<UploadWorksData.Image> = ArrayList()
        var photoSuccCount = 0
        for (photo in photos) {
            // Counted before any skip, so the number in the failure log is the photo's 1-based
            // position in the list.
            photoSuccCount++
            try {
                val id = photo.effect ?: continue
                val tip = photo.filmTip
                if (id.isEmpty()) continue
                val photoSecondId =
                    id.subSequence(id.lastIndexOf("/") + 1, id.length)
                val bitmap = ExifUtils.decodeBitmap(id, 0, 0)
                val scaleBitmap = BitmapFileWriter.scaleBitmap(bitmap, MAX_IMAGE_SIZE, false)
                // scaleBitmap may return the same bitmap when no scaling is needed; recycling
                // the source only when it differs avoids recycling the bitmap that is about to be
                // saved.
                if (bitmap != scaleBitmap) {
                    bitmap.recycle()
                }
                val photoPath =
                    AppCacheFileUtils.j("temp").absolutePath + File.separator + photoSecondId

                BitmapFileWriter.saveJpeg(scaleBitmap, photoPath)
                // After saving, only the File is kept, so the scaled bitmap is recycled at once.
                scaleBitmap.recycle()

                images.add(
                    UploadWorksData.Image(
                        tip,
                        File(photoPath)
                    )
                )
            } catch (e: Exception) {
                LogUtils.i("第" + photoSuccCount + "张图片压缩失败，原因：" + e.message)
                BuglyHelper.reportException(e)
            }
        }
        return images
    }

    /**
     * Passes album page callbacks to this activity; only onPositionChanged acts, and every other
     * callback is empty.
     */
    private class AlbumSelectionListener(
        val fragment: PhotoAlbumFragment,
        val activity: AllAlbumPickActivity
    ) : AlbumActivity.ChooseCallback {

        override fun onPositionChanged(size: Int) {
            // Each position change re-applies multi-select with MAX_SELECT_COUNT and hides the
            // fragment background; the empty hint shows only when the reported size is 0.
            fragment.applyMultiSelect(true, MAX_SELECT_COUNT)
            fragment.hideBackground()
            activity.emptyView?.visibility = if (size == 0) View.VISIBLE else View.GONE
        }

        override fun onItemFocused(index: Int) {
        }

        override fun onItemChosen(index: Int) {
        }

        override fun onSelectionCleared() {
        }

        override fun onAllChosen() {
        }

        override fun onChooseExited() {
        }
    }

    /**
     * Holds the activity weakly so delayed messages do not keep a closed activity alive; each
     * branch does nothing once the reference has been cleared.
     */
    class UploadHandler(activity: AllAlbumPickActivity) : Handler() {
        val activityRef: WeakReference<AllAlbumPickActivity> = WeakReference(activity)

        override fun dispatchMessage(msg: Message) {
            super.dispatchMessage(msg)
            when (msg.what) {
                // upload finished, obj holds the result
                0 -> {
                    // A missing or non-Boolean result is treated the same as false.
                    val result = msg.obj as? Boolean
                    if (result == true) {
                        LogUtils.i("上传成功")
                        activityRef.get()?.showResultDialog(true)
                    } else {
                        LogUtils.d("上传失败")
                        activityRef.get()?.showResultDialog(false)
                    }
                }
                // close the loading dialog and show the result dialog
                1 -> {
                    activityRef.get()?.loadingDialog2?.dismiss()
                    activityRef.get()?.resultDialog?.setResult(
                        msg.obj as Boolean,
                        activityRef.get()?.getString(R.string.album_uploading_note) ?: ""
                    )
                    activityRef.get()?.resultDialog?.show()
                }
                // hide the tips
                2 -> {
                    // The timeout also sets the flag, so a banner that hid itself is not shown on
                    // later visits.
                    AppPrefs().isSampleUploadTipsShow = true
                    activityRef.get()?.tipsAnimator?.reverse()
                }
            }
        }
    }

    companion object Launcher {
        const val MAX_SELECT_COUNT = 5
        /**
         * Passed to scaleBitmap as the size bound for every uploaded JPEG.
         */
        const val MAX_IMAGE_SIZE = 1200F

        /**
         * Opens this page from any activity through the launch extension.
         */
        fun start(activity: Activity) {
            activity.launch(AllAlbumPickActivity::class.java)
        }
    }
}
