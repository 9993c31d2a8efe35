/*
 * Handles the renderer's result: when photos must be saved and all files and view model inputs
 * exist, it renders them through the render-picture service on the main thread and logs a
 * statistics event. Most exits, including errors, clear the fragment's galleryAnimating flag.
 */
package com.pririvia.camera.camera.ui

import app.camera.render.PhotoRenderer
import app.camera.util.RxBus
import app.camera.util2.FeatureFlags
import app.stats.StatisticsDispatcher
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.common.util.exception.FimoException
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.renderpicture.api.RenderPictureService
import com.pririvia.camera.renderpicture.api.bean.RenderOrgPhoto
import com.pririvia.camera.renderpicture.helper.Tse50FilmRenderHelper
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tv.athena.core.axis.Axis

class PhotoResultHandler(private val fragment: PolaroidFragment) : PhotoRenderer.PhotoResultListener {

    override fun onError(e: Throwable) {
        fragment.galleryAnimating = false
        fragment.refreshViewfinder()
    }

    override fun onPhotoResult(pathList: java.util.ArrayList<RenderOrgPhoto>, needSave: Boolean) {
        // Without saving, it also unpauses FeatureFlags and ends gallery loading, which the save
        // path leaves alone.
        if (!needSave) {
            FeatureFlags.paused = false
            fragment.setGalleryLoading(false)
            fragment.galleryAnimating = false
            return
        }
        if (pathList.isEmpty()) {
            fragment.galleryAnimating = false
            return
        }
        // One missing file aborts the whole batch before rendering.
        for (photo in pathList) {
            if (File(photo.path).exists().not()) {
                fragment.galleryAnimating = false
                return
            }
        }
        if (fragment.finderViewController == null || fragment.cameraViewModel?.filmPhotoData == null) {
            fragment.galleryAnimating = false
            return
        }
        // A clone that is not a HashMap yields null, so rendering gets null params.
        val params = fragment.cameraViewModel?.params?.clone() as? HashMap<String, String>
        val isTse50Film = fragment.cameraViewModel?.film?.isTse50Film ?: false
        if (isTse50Film) {
            // Tse50 film adds the angle degree as text, or "0.0" when absent; 12.5f becomes
            // "12.5".
            params?.put(Tse50FilmRenderHelper.centerXKey, (fragment.cameraViewModel?.angle?.degree ?: 0f).toString())
        }
        CoroutineScope(Dispatchers.Main).launch {
            try {
                // Rechecked because the launched block runs after this method has returned.
                if (fragment.cameraViewModel?.filmPhotoData == null) {
                    fragment.galleryAnimating = false
                    return@launch
                }
                // A missing service or null result skips the await, yet the event is still logged.
                Axis.getService(RenderPictureService::class.java)?.render(
                    fragment.requireActivity(),
                    fragment.cameraViewModel?.filmPhotoData ?: return@launch,
                    pathList,
                    true,
                    1,
                    params
                )?.await()
                StatisticsDispatcher.getInstance().logEventWithParams(
                    "99001", "1001",
                    hashMapOf("key1" to (fragment.cameraViewModel?.filmData?.value as? Film)?.tip, "key2" to "Camera")
                )
                // The flag stays set one second past the render.
                delay(1000)
                fragment.galleryAnimating = false
            } catch (e: Exception) {
                fragment.galleryAnimating = false
                // Only FimoException is logged and posted on the bus.
                if (e is FimoException) {
                    LogUtils.d("拍摄页发送内部错误： ${e.message}, type: ${e.errorType}")
                    RxBus.getInstance().post("CAMERA_KEY_EXCEPTION", e)
                }
            }
        }
    }
}
