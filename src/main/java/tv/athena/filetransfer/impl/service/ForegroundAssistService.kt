/*
 * Bound service whose onBind returns a LocalBinder, through which a client in the same process
 * gets this service instance directly.
 */
package tv.athena.filetransfer.impl.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

/**
 *  用于进程级别的前台保活的service。
 */
public class ForegroundAssistService : Service() {

    override fun onBind(intent: Intent): IBinder? {
        return LocalBinder()
    }

    /**
     * Class used for the client Binder.
     */
    inner class LocalBinder : Binder() {
        val service: ForegroundAssistService
            get() = this@ForegroundAssistService
    }
}
