/*
 * Registers a StoreService implementation that opens the store screen or navigates to a camera
 * page for a film tip. Navigation reads the current film's tip on the IO dispatcher and logs it
 * beside the requested one, posts a close event, waits, then chooses the polaroid-style or regular
 * camera route before running the callback.
 */
package com.pririvia.camera.store

import android.content.Context
import app.camera.util.RxBus
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.camera.api.CameraService
import com.pririvia.camera.data.api.FilmUtil
import com.pririvia.camera.data.api.bean.IFilmPhotoRepository
import com.pririvia.camera.store.api.StoreService
import com.pririvia.camera.store.ui.activity.StoreActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis

@ServiceRegister(serviceInterface = StoreService::class)
class StoreServiceImpl : StoreService {

    companion object {

        /**
         * Yields an empty string when the repository service or its current film is absent.
         */
        private suspend fun curFilmTip(): String {
            return withContext(Dispatchers.IO) {
                val radio = Axis.getService(IFilmPhotoRepository::class.java)?.queryCurrentFilm()
                radio?.tip ?: ""
            };
        }

        suspend fun toCameraPage2(context: Context, tip: String, hideCurFilm: Boolean, resultCallback: () -> Unit) {
            val tempCurrTip = curFilmTip()
            LogUtils.i("toCameraPage tempCurrTip $tempCurrTip, tip $tip");
            // Ask any open camera page to close before opening the new one
            RxBus.getInstance().post("K_CLOSE_CAMERA_PAGE", tip);
            // Separates the close broadcast from the new navigation so the two are not sent back
            // to back.
            delay(200)
            // Tips that FilmUtil classes as polaroid or tear go to toPolaroid; every other tip
            // goes to toCamera.
            if (FilmUtil.isPolaroid(tip) || FilmUtil.isTear(tip)) {
                Axis.getService(CameraService::class.java)?.also {
                    it.toPolaroid(context, tip, null, true, hideCurFilm)
                }
            } else {
                Axis.getService(CameraService::class.java)?.also {
                    it.toCamera(context, tip, null, true, hideCurFilm)
                }
            }
            // Runs even when CameraService is unavailable and no page was opened.
            resultCallback();
        }
    }

    /**
     * Delegates to the companion function, so callers without an instance share the same flow.
     */
    override suspend fun toCameraPage(context: Context, tip: String, hideCurFilm: Boolean, resultCallback: () -> Unit) {
        toCameraPage2(context, tip, hideCurFilm, resultCallback)
    }

    override fun toStore(context: Context, tabIndex: Int) {
        StoreActivity.start(context, tabIndex)
    }

}
