/*
 * Forwards a request to show a film and its photos from an Activity straight to
 * LordeVoLauncher.launch, adding no checks, transformation or state of its own.
 */
package app.lordevo

import android.app.Activity
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.Photo
import com.pririvia.camera.lordevo.api.LordeVoService
import app.lordevo.launch.LordeVoLauncher
import tv.athena.annotation.ServiceRegister

/**
 * Registered under LordeVoService, so callers never reference LordeVoLauncher directly.
 */
@ServiceRegister(serviceInterface = LordeVoService::class)
class LordeVoServiceImpl : LordeVoService {
	override fun toLordeVo(activity: Activity, film: Film, photos: ArrayList<Photo>) {
		LordeVoLauncher.launch(activity, film, photos)
	}
}
