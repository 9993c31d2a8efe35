/*
 * Shares images, image lists, web links and text from an Activity through UMeng's ShareAction, to
 * the target chosen by a LibSharePlatform. shareImg picks one image source in a fixed priority
 * order. Local files and path lists are first handed to ImageShareApi, which calls back with the
 * paths to actually share. Each share attaches a ShareListener that turns UMeng events into
 * ShareCallback calls. onActivityResult relays results from the host Activity to UMShareAPI.
 */
package com.pririvia.lib.share

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import app.lib.share.ImageShareApi
import app.lib.share.ShareCallback
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import java.io.File

object LibUMengShareHelper {
    const val TAG = "UMengShareHelper"

    private fun createListener(callback: ShareCallback?): UMShareListener {
        return ShareListener(callback)
    }

    /**
     * 处理分享
     */
    private fun doShareImage(
        context: Activity, platform: LibSharePlatform, image: UMImage?, title: String?,
        callback: ShareCallback?
    ) {
        // A null image, which happens when shareImg receives no source at all, ends the share
        // silently and never invokes the callback.
        if (image == null) return
        // The image is set as its own thumbnail.
        image.setThumb(image)
        val action = ShareAction(context).withMedia(image)
        // Text is attached only when the title is non-empty. Otherwise the share carries the image
        // alone.
        if (title != null && title.isNotEmpty()) {
            action.withText(title)
        }
        action.setPlatform(platform.shareMedia)
            .setCallback(createListener(callback))
            .share()
    }

    /**
     * 处理分享
     */
    private fun doShareImages(
        context: Activity, platform: LibSharePlatform,
        images: List<String?>, title: String?, callback: ShareCallback?
    ) {
        // The platform is set first, and all images are then attached in one withMedias call.
        val action = ShareAction(context).setPlatform(platform.shareMedia)
        val uMediaObjects = ArrayList<UMImage>(images.size)
        for (path in images) {
            // A single null entry abandons the whole share. Images collected so far are dropped
            // and the callback is never invoked.
            if (path == null) return
            uMediaObjects.add(UMImage(context, File(path)))
        }
        action.withMedias(*uMediaObjects.toTypedArray())
        // A null or empty title is replaced by a single space, so text is always attached to a
        // multi-image share.
        if (title == null || title.isEmpty()) {
            action.withText(" ")
        } else {
            action.withText(title)
        }
        action.setCallback(createListener(callback)).share()
    }

    /**
     * 透传回调结果
     */
    fun onActivityResult(mContext: Context, requestCode: Int, resultCode: Int, data: Intent) {
        // The host Activity forwards its result here so UMShareAPI can complete the platform's
        // callback flow.
        UMShareAPI.get(mContext).onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 一站式分享
     */
    @Suppress("MemberVisibilityCanBePrivate")
    @JvmName("shareImg")
    fun shareImg(
        mContext: Activity,
        platform: LibSharePlatform,
        webImgPath: String? = null,
        localImgPath: String? = null,
        resImageId: Int? = null,
        bitmap: Bitmap? = null,
        bytes: ByteArray? = null,
        localImgPaths: java.util.ArrayList<String>? = null,
        title: String?,
        needSourceCopy: Boolean = true,
        callback: ShareCallback?,
        shareApi: ImageShareApi?
    ) {
        // The first non-null source wins. For example, if both webImgPath and bitmap are given,
        // the web image is shared and the bitmap is ignored.
        var imageWeb: UMImage? = null
        if (webImgPath != null) {
            imageWeb = UMImage(mContext, webImgPath)
        } else if (localImgPath != null) {
            // With needSourceCopy false, the file is shared directly. With it true, sharing waits
            // for shareApi to supply a path, and nothing is shared when shareApi is null.
            if (!needSourceCopy) {
                imageWeb = UMImage(mContext, File(localImgPath))
                doShareImage(mContext, platform, imageWeb, title, callback)
            } else if (shareApi != null) {
                val imgSucceedLambda: (String) -> Unit = { srcPath ->
                    val image = UMImage(mContext, File(srcPath))
                    doShareImage(mContext, platform, image, title, callback)
                }
                val imgFailedLambda: (String?) -> Unit = {
                }
                // The success lambda shares the path that shareApi returns, not localImgPath
                // itself. The failure lambda ignores the error, so the ShareCallback receives
                // nothing.
                shareApi.shareLocalImage(localImgPath, imgSucceedLambda, imgFailedLambda)
            }
            // This branch returns because any sharing happens either directly above or later in
            // the shareApi callback.
            return
        } else if (resImageId != null) {
            imageWeb = UMImage(mContext, resImageId)
        } else if (bitmap != null) {
            imageWeb = UMImage(mContext, bitmap)
        } else if (bytes != null) {
            imageWeb = UMImage(mContext, bytes)
        } else if (localImgPaths != null) {
            // Path lists always go through shareApi. Without one, nothing is shared.
            if (shareApi != null) {
                val imagesSucceedLambda: (List<String>) -> Unit = { srcPaths ->
                    doShareImages(mContext, platform, srcPaths, title, callback)
                }
                val imagesFailedLambda: (String?) -> Unit = {
                }
                shareApi.shareImages(localImgPaths, imagesSucceedLambda, imagesFailedLambda)
            }
            return
        }
        // Reached for the web, resource, bitmap and bytes sources, and also when every source is
        // null. In that last case imageWeb is null and doShareImage does nothing.
        doShareImage(mContext, platform, imageWeb, title, callback)
    }

    /**
     * 分享网址
     */
    fun shareWebLink(
        mContext: Activity,
        platform: LibSharePlatform,
        webUrl: String,
        title: String,
        content: String,
        umImage: UMImage,
        callback: ShareCallback?
    ) {
        // The link is sent as a UMWeb carrying a title, the given image as thumbnail, and the
        // content as its description.
        val web = UMWeb(webUrl)
        web.setTitle(title)
        web.setThumb(umImage)
        web.setDescription(content)
        ShareAction(mContext)
            .setPlatform(platform.shareMedia)
            .withMedia(web)
            .setCallback(createListener(callback))
            .share()
    }

    /**
     * 分享文本
     */
    fun shareText(
        mContext: Activity,
        platform: LibSharePlatform,
        content: String?,
        callback: ShareCallback?
    ) {
        // Null content returns without sharing or invoking the callback.
        if (content == null) return
        ShareAction(mContext)
            .setPlatform(platform.shareMedia)
            .withText(content)
            .setCallback(createListener(callback))
            .share()
    }

    /**
     * onResult calls callback.onFinish. onStart calls onFinish as well, but only for WEIXIN,
     * WEIXIN_CIRCLE, QZONE and QQ. onError and onCancel both call callback.onStart.
     */
    class ShareListener(val callback: ShareCallback?) : UMShareListener {
        override fun onStart(platform: SHARE_MEDIA) {
            val message = "$platform 开始分享"
            if (platform == SHARE_MEDIA.WEIXIN
                || platform == SHARE_MEDIA.WEIXIN_CIRCLE
                || platform == SHARE_MEDIA.QZONE
                || platform == SHARE_MEDIA.QQ
            ) {
                callback?.onFinish()
            }
        }

        override fun onResult(platform: SHARE_MEDIA) {
            val message = "$platform 分享成功"
            callback?.onFinish()
        }

        override fun onError(platform: SHARE_MEDIA, t: Throwable) {
            val message = "$platform 分享失败 ${t.message}}"
            callback?.onStart()
        }

        override fun onCancel(platform: SHARE_MEDIA) {
            val message = "$platform 取消分享"
            callback?.onStart()
        }
    }
}
