/*
 * Acts on a deep-link URL once the camera screen is up. After a short pause it reads the type
 * query parameter and then applies a film, opens the personal page or opens a web view. It does
 * nothing when a needed parameter is missing or the type is unknown.
 */
package com.pririvia.camera.camera.ui

import android.net.Uri
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.ICommonViewModel
import com.pririvia.camera.person.api.PersonService
import com.pririvia.camera.web.api.WebService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import tv.athena.core.axis.Axis

internal suspend fun checkActivityEntrance(
    url: String?,
    activity: CameraActivity,
    isColdStart: Boolean,
    model: ICommonViewModel
) {
    delay(400)
    val uri = Uri.parse(url) ?: return
    when (uri.getQueryParameter("type") ?: return) {
        "useFilm" -> {
            val useFilmTip = uri.getQueryParameter("tip") ?: return
            var film: Film? = null
            // The film lookup runs on the IO dispatcher. useFilm then runs back on the caller's
            // context, and only if a film was found.
            withContext(Dispatchers.IO) {
                film = model.queryFilmByTipAsync(useFilmTip).await()
            }
            film?.let {
                activity.useFilm(useFilmTip, !isColdStart, it.isBuy)
            }
        }
        "openMyCollect" -> {
            Axis.getService(PersonService::class.java)?.toPersonPage(activity)
        }
        "webview" -> {
            val url2 = uri.getQueryParameter("url") ?: return
            Axis.getService(WebService::class.java)?.toWebView(activity, url2, true)
        }
        "webviewWithFullScreen" -> {
            val url2 = uri.getQueryParameter("url") ?: return
            Axis.getService(WebService::class.java)?.toWebView(activity, url2, false)
        }
        else -> {

        }
    }
}
