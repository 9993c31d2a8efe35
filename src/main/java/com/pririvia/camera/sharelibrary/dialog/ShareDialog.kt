/*
 * Shows a bottom sheet of share buttons and sends the chosen content either to LibUMengShareHelper
 * for one platform or to SystemShareHelper for the system chooser. Builder-style setters store one
 * kind of content (text, link, single image as path, bitmap, bytes or resource, or a list of image
 * paths) in shareType and its fields. show, showWithNative or showWithDiy then choose between
 * opening the sheet and sharing through the system at once. One ValueAnimator slides the sheet by
 * driving translationY through currentY, and isDismiss decides whether the end of a run closes the
 * dialog. Buttons are rebuilt from the showShareItem bit mask after layout, because their size
 * depends on the flow layout's measured height.
 */
package com.pririvia.camera.sharelibrary.dialog

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.camera.util.ScreenUtils
import app.lib.share.ShareCallback
import app.lib.share.ShareImage
import app.share.image.ImageShareHelper
import app.share.image.ThumbnailMaker
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.base.widget.BaseDialog
import com.pririvia.camera.sharelibrary.R
import com.pririvia.camera.sharelibrary.config.ShareType
import com.pririvia.camera.sharelibrary.helper.SystemShareHelper
import com.pririvia.camera.sharelibrary.widget.TagFlowLayout
import com.pririvia.lib.share.LibSharePlatform
import com.pririvia.lib.share.LibUMengShareHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import share.util.ShareUtils
import java.lang.ref.WeakReference
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * The init block only runs its setup when the context is an Activity. Otherwise no click listeners
 * or animator exist and activity stays null, so every share path returns early.
 */
class ShareDialog(context: Context, layoutId: Int) : BaseDialog(context, layoutId), View.OnClickListener {

    private var description: String? = null
    private var shareType: ShareType? = null
    private var imgPath: String? = null
    private var imgList: ArrayList<String>? = null
    private var txt: String? = null
    private var thumb: ShareImage? = null
    private var link: String? = null
    private var title: String? = null
    private var anim: ValueAnimator? = null

    /**
     * True while the sheet is hidden or sliding out. showDialog only opens when it is true, and
     * dismiss only acts when it is false, so repeated calls are ignored.
     */
    private var isDismiss: Boolean = true
    /**
     * Set by shareToPlatform so that the dismiss which follows a platform share skips
     * listener.onStart. dismiss resets it after checking it.
     */
    private var isClickItem = false

    /**
     * Bit mask of the companion flags. The default 0b00111111 equals ALL_ITEM (0x3F), with all six
     * buttons on, but init replaces it with ShareUtils.getShareFlags.
     */
    private var showShareItem: Int = 0b00111111
    /**
     * Tells the next animation start to rebuild the buttons. onAnimationStart clears it.
     */
    private var isChange = true

    /**
     * Off-screen translation in pixels (300 dp). currentY starts there, so the sheet stays below
     * the screen until the first show.
     */
    private var shareHeight = 0f
    private var currentY = 0f

    /**
     * A weak reference, so the dialog does not keep the Activity alive. Once it is cleared, the
     * share paths and link setters do nothing.
     */
    private var activity: WeakReference<Activity>? = null

    private var listener: ShareCallback? = null

    // 本地图片
    private var imgDrawable: Int? = null
    /**
     * The byte, bitmap and resource setters fill imgBitmap. shareLocalImage and shareOthers prefer
     * it over a non-HTTP imgPath.
     */
    private var imgBytes : ByteArray? = null
    private var imgBitmap: Bitmap? = null

    init {
        if (context is Activity) {
            activity = WeakReference(context)

            window?.setGravity(Gravity.BOTTOM)
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            findViewById<RelativeLayout>(R.id.root)?.setOnClickListener(this)
            findViewById<ConstraintLayout>(R.id.share_container)?.setOnClickListener(this)
            findViewById<TextView>(R.id.cancel)?.setOnClickListener(this)

            shareHeight = ScreenUtils.dp2px(300f).toFloat()
            currentY = shareHeight

            initAnimator()
            updateShareItems()
        }
    }

    constructor(context: Context) : this(context, R.layout.dialog_share)

    override fun isAnimEnabled(): Boolean {
        return false
    }

    /**
     * Calls the base dismiss to actually close the window. The overridden dismiss only starts the
     * slide-out, and onAnimationEnd calls this once that slide finishes.
     */
    private fun closeDialog() {
        super.dismiss()
    }

    private fun addShareItem(
        itemWidth: Int, itemHeight: Int, platform: LibSharePlatform, logoRes: Int, nameRes: Int
    ) {
        // Inflating with attachToRoot false keeps the item layout's own layoutParams, which are
        // then resized to the grid cell before addView.
        val itemView =
            layoutInflater.inflate(R.layout.item_share, findViewById<TagFlowLayout>(R.id.share_btn), false) as ViewGroup
        val logoIv = itemView.findViewById<ImageView>(R.id.logo)
        val nameTv = itemView.findViewById<TextView>(R.id.platform)
        val params = itemView.layoutParams ?: ViewGroup.LayoutParams(itemWidth, itemHeight)
        params.width = itemWidth
        params.height = itemHeight
        itemView.layoutParams = params

        logoIv.setImageResource(logoRes)
        nameTv.text = context.getString(nameRes)

        // Only the logo takes clicks. OTHERS goes to the system chooser and every other platform
        // goes to shareToPlatform.
        logoIv.setOnClickListener { onShareItemClick(platform, it) }
        findViewById<TagFlowLayout>(R.id.share_btn).addView(itemView)
    }

    private fun onShareItemClick(platform: LibSharePlatform, view: View) {
        when (platform) {
            LibSharePlatform.OTHERS -> shareOthers()
            else -> shareToPlatform(platform)
        }
    }

    /**
     * Slides the sheet out, from wherever currentY is to shareHeight. Cancelling a run and
     * restarting from currentY keeps a mid-slide reversal from jumping.
     */
    private fun animateToCurrentY() {
        anim?.let {
            if (it.isStarted || it.isRunning) {
                it.cancel()
            }
            it.setFloatValues(currentY, shareHeight)
            it.start()
        }
    }

    /**
     * 如果是BITMAP需要先生成图片文件再分享
     */
    private fun shareBitmap(bitmap: Bitmap, activity: Activity, platform: LibSharePlatform) {

        // OTHERS never reaches here through shareLocalImage, because it is routed to shareOthers.
        // The guard returns without saving anything.
        if (platform == LibSharePlatform.OTHERS) {
            return
        }

        // Saves the bitmap to a file first, because shareImg takes a local path. An empty or null
        // path only logs and stops.
        CoroutineScope(Dispatchers.Main).launch {
            val path = ImageShareHelper.saveBitmap(bitmap)

            if (path.isNullOrEmpty()) {
                LogUtils.d("分享失败，保存失败. $path")
                return@launch
            }

            withContext(Dispatchers.Default) {
                LibUMengShareHelper.shareImg(
                    mContext = activity,
                    platform = platform,
                    localImgPath = path,
                    title = description,
                    needSourceCopy = false,
                    callback = listener,
                    shareApi = ImageShareHelper
                )
            }
        }
    }

    /**
     * 如果是网络图需要先下载图片再分享
     */
    private fun shareHttpImg(activity: Activity, platform: LibSharePlatform) {
        CoroutineScope(Dispatchers.Main).launch {
            // Turns the callback-based loadBitmap into a suspending value. Both callbacks resume
            // exactly once, with null on failure or when imgPath is empty.
            val bitmap: Bitmap? = suspendCoroutine { continuation ->
                val path = imgPath

                if (path.isNullOrEmpty()) {
                    continuation.resume(null)
                } else {
                    ImageShareHelper.loadBitmap(context, path, object : ImageShareHelper.BitmapListener {
                        override fun onBitmapLoaded(bitmap: Bitmap) {
                            continuation.resume(bitmap)
                        }
                        override fun onLoadFailed() {
                            LogUtils.d("分享失败. $path")
                            continuation.resume(null)
                        }
                    })
                }
            }

            if (bitmap == null) {
                LogUtils.d("分享失败，bitmap 为空. $imgPath")
                return@launch
            }

            // Writes the downloaded bitmap to a file through the same callback bridge. errorCb
            // resumes with null, so the empty check below stops the share.
            val srcPath: String? = suspendCoroutine { continuation ->
                ImageShareHelper.shareBitmap(
                    bitmap = bitmap,
                    successCb = {
                        continuation.resume(it)
                    },
                    errorCb = {
                        continuation.resume(null)
                    })
            }

            if (srcPath.isNullOrEmpty()) {
                LogUtils.d("分享失败，保存失败. $srcPath")
                return@launch
            }

            withContext(Dispatchers.Default) {
                LibUMengShareHelper.shareImg(
                    mContext = activity,
                    platform = platform,
                    localImgPath = srcPath,
                    title = description,
                    needSourceCopy = false,
                    callback = listener,
                    shareApi = ImageShareHelper
                )
            }
        }

    }

    private fun shareLocalImage(activity: Activity, platform: LibSharePlatform) {
        // The HTTP check comes first, so a URL in imgPath is downloaded even when imgBitmap is
        // also set. Otherwise a bitmap is saved to a file, and a plain path is passed as is.
        if (ImageShareHelper.isHttpUrl(imgPath)) {
            shareHttpImg(activity, platform)
        } else {
            if (imgBitmap != null) {
                imgBitmap?.let { shareBitmap(it, activity, platform) }
            } else {
                LibUMengShareHelper.shareImg(
                    mContext = activity,
                    platform = platform,
                    localImgPath = imgPath,
                    title = description,
                    callback = listener,
                    shareApi = ImageShareHelper
                )
            }
        }
    }

    /**
     * Builds the single reusable animator with no values yet. showDialog and animateToCurrentY set
     * the start and end before each start.
     */
    private fun initAnimator() {
        ValueAnimator.ofFloat().apply {
            addUpdateListener {
                updateCurrentY(it)
            }
            duration = ANIM_DURATION
            interpolator = LinearInterpolator()

            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {
                    // Makes the container visible only when sliding in. A slide-out leaves it as
                    // it is until onAnimationEnd hides it.
                    if (!isDismiss) {
                        findViewById<ConstraintLayout>(R.id.share_container)?.visibility = View.VISIBLE
                    }
                    if (isChange) {
                        // Rebuilding is posted so it runs after the flow layout has a height.
                        // layoutShareItems divides that height into rows.
                        findViewById<TagFlowLayout>(R.id.share_btn)?.post {
                            layoutShareItems()
                        }
                    }
                    isChange = false
                }

                override fun onAnimationEnd(animation: Animator?) {
                    // The end of a slide-out closes the window and hides the container, ready for
                    // the next show to slide in from shareHeight.
                    if (isDismiss) {
                        closeDialog()
                        findViewById<ConstraintLayout>(R.id.share_container)?.visibility = View.INVISIBLE
                    }
                }

                override fun onAnimationCancel(animation: Animator?) {}

                override fun onAnimationRepeat(animation: Animator?) {}
            })
        }.let { anim = it }
    }

    private fun updateCurrentY(it: ValueAnimator) {
        currentY = it.animatedValue as Float
        findViewById<ConstraintLayout>(R.id.share_container)?.translationY = currentY
    }

    private fun updateShareItems() {
        // Reads the enabled platforms, then posts a rebuild so it runs after layout.
        showShareItem = ShareUtils.getShareFlags(context)

        findViewById<TagFlowLayout>(R.id.share_btn)?.post {
            layoutShareItems()
        }
    }

    private fun layoutShareItems() {
        // Cell size: with a 1080 px screen and 10 dp = 30 px, the width is (1080 − 60) / 4 = 255.
        // A 400 px flow layout gives a height of 400 / 2 = 200. Before layout the height is 0.
        val width = (ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(SHARE_MARGIN) * 2) / COL_COUNT
        val height = (findViewById<TagFlowLayout>(R.id.share_btn)?.height ?: 0) / ROW_COUNT
        // 移除所有view
        findViewById<TagFlowLayout>(R.id.share_btn)?.removeAllViews()
        // Each button appears only when its bit is set. For example, showShareItem 0x05 keeps QQ
        // (0x01) and WE_CHAT (0x04) and drops the other four.
        if (showShareItem and QQ == QQ) {
            addShareItem(width, height, LibSharePlatform.QQ, R.drawable.icon_qq, R.string.share_to_qq)
        }
        if (showShareItem and QQ_ZONE == QQ_ZONE) {
            addShareItem(
                width, height, LibSharePlatform.QQ_ZONE, R.drawable.icon_qqzone, R.string.share_to_qq_zone)
        }
        if (showShareItem and WE_CHAT == WE_CHAT) {
            addShareItem(
                width, height, LibSharePlatform.WEI_XIN, R.drawable.icon_weixin, R.string.share_to_we_xin)
        }
        if (showShareItem and CIRCLE == CIRCLE) {
            addShareItem(
                width, height, LibSharePlatform.CIRCLE, R.drawable.icon_circle, R.string.share_to_circle)
        }
        if (showShareItem and SINA == SINA) {
            addShareItem(width, height, LibSharePlatform.SINA, R.drawable.icon_sina, R.string.share_to_sina)
        }
        if (showShareItem and OTHERS == OTHERS) {
            addShareItem(
                width, height, LibSharePlatform.OTHERS, R.drawable.icon_others, R.string.share_to_others)
        }
    }

    private fun shareToPlatform(platform: LibSharePlatform) {
        // Stops silently when the Activity is gone, and the sheet stays open.
        val activity = this.activity?.get() ?: return

        isClickItem = true

        when (shareType) {
            ShareType.TXT -> {
                LibUMengShareHelper.shareText(activity, platform, txt, listener)
            }
            ShareType.LINK -> {
                // When link, title, description or thumb is null, the elvis return leaves the
                // method before dismiss, so nothing is shared and the sheet stays open.
                LibUMengShareHelper.shareWebLink(activity, platform, link ?: return, title ?: return, description ?: return, thumb ?: return, listener)
            }
            ShareType.IMG -> {
                shareLocalImage(activity, platform)
            }
            ShareType.IMGS -> {
                LibUMengShareHelper.shareImg(
                    mContext = activity,
                    platform = platform,
                    localImgPaths = imgList,
                    title = description,
                    callback = listener,
                    shareApi = ImageShareHelper
                )
            }
            else -> {
            }
        }

        // Starts the slide-out after handing off the share. isClickItem makes dismiss skip
        // onStart.
        dismiss()
    }

    /**
     * Opens the system chooser without dismissing the sheet. For a LINK, the title is passed
     * together with the link as text.
     */
    private fun shareOthers() {
        val activity = this.activity?.get() ?: return

        when (shareType) {
            ShareType.TXT -> {
                SystemShareHelper.shareText(activity, null, txt)
            }
            ShareType.LINK -> {
                SystemShareHelper.shareText(activity, title, link)
            }
            ShareType.IMG -> {
                // A bitmap is first written to a file by shareBitmap. The chooser only opens when
                // a non-empty path comes back.
                if (imgBitmap != null) {
                    imgBitmap?.let { it ->
                        CoroutineScope(Dispatchers.Main).launch {
                            val path = suspendCoroutine<String?> { continuation ->
                                ImageShareHelper.shareBitmap(
                                    bitmap = it,
                                    successCb = {
                                        continuation.resume(it)
                                    },
                                    errorCb = {
                                        it?.let {
                                            continuation.resume(null)
                                        }
                                    })
                            }
                            if (path.isNullOrEmpty()) {
                                return@launch
                            }
                            SystemShareHelper.shareImage(activity, path)
                        }
                    }
                } else {
                    SystemShareHelper.shareImage(activity, imgPath)
                }
            }
            ShareType.IMGS -> {
                SystemShareHelper.shareImages(activity, imgList)
            }
            else -> {
            }
        }
    }

    private fun showDialog(isNative: Boolean) {
        // Goes straight to the system chooser, without showing the sheet, when
        // ShareUtils.sharingEnabled is set, when OTHERS is the only enabled bit (mask equal to
        // 0x20), or for showWithNative.
        if (ShareUtils.sharingEnabled || showShareItem == OTHERS || isNative) {
            shareOthers()
            return
        }

        // Already showing or sliding in, so a second call does nothing.
        if (!isDismiss) {
            return
        }

        super.show()
        isDismiss = false
        // Posted so the container exists after super.show. The slide runs from currentY to 0,
        // which also reverses a slide-out that is still running.
        findViewById<ConstraintLayout>(R.id.share_container)?.post {
            anim?.let {
                if (it.isStarted || it.isRunning) {
                    it.cancel()
                }
                it.setFloatValues(currentY, 0f)
                it.start()
            }
        }
    }

    override fun dismiss() {
        if (isDismiss) {
            return
        }

        // A dismiss not caused by a platform click (cancel, outside tap, root click) reports
        // listener.onStart.
        if (!isClickItem) {
            listener?.onStart()
        }
        isClickItem = false

        isDismiss = true
        // Sets isDismiss before the animation, so onAnimationEnd knows to close the window.
        findViewById<ConstraintLayout>(R.id.share_container).post {
            animateToCurrentY()
        }
    }

    /**
     * implements View.OnClickListener
     */
    override fun onClick(v: View?) {
        // A null view returns early. Clicks on share_container are caught so they do not reach
        // root and close the sheet.
        when (v?.id ?: return) {
            R.id.root -> {
                dismiss()
            }
            R.id.share_container -> {
                // do nothing
            }
            R.id.cancel -> {
                dismiss()
            }
        }
    }

    companion object {

        /**
         * One bit per button, tested in layoutShareItems and combined into showShareItem. ALL_ITEM
         * is the OR of all six.
         */
        const val QQ = 0x01
        const val QQ_ZONE = 0x02
        const val WE_CHAT = 0x04
        const val CIRCLE = 0x08
        const val SINA = 0x10
        const val OTHERS = 0x20
        const val ALL_ITEM = 0x3F
        const val MULTI_IMG = 0x32

        /**
         * Grid size used by layoutShareItems: 4 columns across the screen minus SHARE_MARGIN on
         * each side, and 2 rows over the flow layout's height.
         */
        private const val COL_COUNT = 4

        private const val ROW_COUNT = 2

        private const val SHARE_MARGIN = 10f

        // 动画时间
        private const val ANIM_DURATION = 150L
    }

    /**
     * Needs a live Activity to build the ShareImage. Without one, nothing is stored and shareType
     * keeps its old value.
     */
    fun setShareLink(link: String, title: String, description: String, thumb: Int): ShareDialog {
        val activity = this.activity?.get() ?: return this
        shareType = ShareType.LINK
        this.link = link
        this.title = title
        this.description = description
        this.thumb = ShareImage(activity, thumb)
        return this
    }

    fun setShareLink(link: String, title: String, description: String, thumb: String): ShareDialog {
        val activity = this.activity?.get() ?: return this
        shareType = ShareType.LINK
        this.link = link
        this.title = title
        this.description = description

        // An empty thumb uses a fixed remote image. An HTTP thumb is used as is. Anything else is
        // treated as a local path and turned into a thumbnail by ThumbnailMaker.
        this.thumb = if (thumb == "") {
            ShareImage(activity, "https://assets.example/center/img/logo.bc37e0ea17a56d86afcff1544fe518e9.png")
        } else {
            if (ImageShareHelper.isHttpUrl(thumb)) {
                ShareImage(activity, thumb)
            } else {
                ShareImage(activity, ThumbnailMaker.createThumbnail(activity, thumb))
            }
        }

        return this
    }

    fun setShareText(txt: String): ShareDialog {
        shareType = ShareType.TXT
        this.txt = txt
        return this
    }

    /**
     * Sets only the path. A bitmap from an earlier byte, bitmap or resource call stays in
     * imgBitmap and is still used for non-HTTP paths.
     */
    fun setShareImg(img: String, description: String? = null): ShareDialog {
        shareType = ShareType.IMG
        this.imgPath = img
        this.description = description
        return this
    }

    fun setShareImg(byteArray: ByteArray, description: String? = null): ShareDialog {
        this.shareType = ShareType.IMG
        imgBytes = byteArray
        // When the bytes cannot be decoded, BitmapFactory returns null, and sharing falls back to
        // imgPath.
        imgBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
        this.description = description
        return this
    }

    fun setShareImg(bitmap: Bitmap, description: String? = null): ShareDialog {
        this.shareType = ShareType.IMG
        imgBitmap = bitmap
        this.description = description
        return this
    }
    fun setShareImg(img: Int, description: String? = null): ShareDialog {
        this.shareType = ShareType.IMG
        imgDrawable = img
        // Decodes the resource at once. A resource that is not a bitmap gives null, which again
        // falls back to imgPath.
        imgBitmap = BitmapFactory.decodeResource(context.resources, img)
        this.description = description
        return this
    }

    fun setShareImgList(imageList: ArrayList<String>, description: String? = null): ShareDialog {
        shareType = ShareType.IMGS
        imgList = imageList
        this.description = description
        return this
    }

    fun setShareListener(listener: ShareCallback?): ShareDialog {
        this.listener = listener
        return this
    }

    /**
     * updateShareItems first loads the stored flags, but showShareItem = showItem is assigned
     * before the posted rebuild runs, so the rebuild uses showItem. isChange also triggers a
     * rebuild at the next show.
     */
    fun setShowItem(showItem: Int): ShareDialog {
        if (showShareItem != showItem) {
            updateShareItems()
            isChange = true
            showShareItem = showItem
        }
        return this
    }

    fun showWithNative() {
        showDialog(true)
    }

    fun showWithDiy() {
        showDialog(false)
    }

    /**
     * Every type except LINK skips the sheet and goes straight to the system chooser. Only links
     * get the platform sheet through this entry point.
     */
    override fun show() {
        if (shareType != ShareType.LINK) {
            shareOthers()
            return
        }

        showDialog(false)
    }

}
