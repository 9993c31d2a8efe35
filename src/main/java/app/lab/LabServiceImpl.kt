/*
 * Opens LabActivity from the given Context whenever LabService.toLab is called, with registration
 * under that interface done by the ServiceRegister annotation.
 */
package app.lab

import android.content.Context
import android.content.Intent
import com.pririvia.camera.lab.api.LabService
import com.pririvia.camera.lab.page.LabActivity
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = LabService::class)
class LabServiceImpl : LabService {
	override fun toLab(context: Context) {
		context.startActivity(Intent(context, LabActivity::class.java))
	}
}
