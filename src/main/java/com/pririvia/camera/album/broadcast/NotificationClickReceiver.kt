/*
 * Handles a notification broadcast that carries a "filmTip" extra and opens the matching screen on
 * a Default-dispatcher coroutine. Outside the main process, the tip goes straight to StartService.
 * In the main process, the film is looked up through DataService and opened with AlbumService.
 */
package com.pririvia.camera.album.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.album.api.AlbumService
import com.pririvia.camera.base.app.RuntimeContext
import com.pririvia.camera.data.api.DataService
import com.pririvia.camera.init.api.StartService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tv.athena.core.axis.Axis

class NotificationClickReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null) {
            return
        }
        val filmTip = intent?.getStringExtra("filmTip")
        // A missing or empty tip ends handling before any coroutine starts.
        if (filmTip.isNullOrEmpty()) {
            return
        }
        LogUtils.i("进入 NotificationClickReceiver 的 onReceive  action: ${intent?.action}")
        CoroutineScope(Dispatchers.Default).launch {
            if (!RuntimeContext.isMainProcess) {
                Axis.getService(StartService::class.java)?.toStart(context, filmTip)
                return@launch
            }

            val film = Axis.getService(DataService::class.java)?.queryFilmAsync(filmTip)?.await()
            // A tip with no matching film, or with no DataService, opens nothing.
            if (film == null) {
                return@launch
            }
            Axis.getService(AlbumService::class.java)?.toAlbum(context, film, 1)
        }
    }
}
