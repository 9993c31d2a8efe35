/*
 * Opens either the camera screen or the polaroid screen for callers of the CameraService
 * interface. Both entry points put the same four arguments into an Intent as extras and start the
 * target activity from the given context. Then, only when that context is a FragmentActivity, they
 * replace the launch animation with a fade-in.
 */
package app.camera2

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.pririvia.camera.camera.R
import com.pririvia.camera.camera.api.CameraService
import com.pririvia.camera.camera.ui.CameraActivity
import com.pririvia.camera.camera.ui.PolaroidActivity
import tv.athena.annotation.ServiceRegister

/**
 * Declared as the implementation of CameraService through the annotation's serviceInterface
 * argument.
 */
@ServiceRegister(serviceInterface = CameraService::class)
class CameraServiceImpl : CameraService {

    override fun toCamera(
        context: Context,
        filmTip: String?,
        action: String?,
        changeCamera: Boolean,
        isTryUse: Boolean
    ) {
        // The extra keys are plain string literals, so the receiving activity must read exactly
        // "filmTip", "action", "changeCamera" and "isTryUse". A null filmTip or action is stored
        // as a null string extra.
        val intent = Intent(context, CameraActivity::class.java).apply {
            putExtra("filmTip", filmTip)
            putExtra("action", action)
            putExtra("changeCamera", changeCamera)
            putExtra("isTryUse", isTryUse)
        }
        context.startActivity(intent)
        // overridePendingTransition has to follow startActivity to affect this launch. The 0 means
        // the current screen gets no exit animation, and other contexts keep the default
        // transition.
        if (context is FragmentActivity) {
            context.overridePendingTransition(R.anim.base_in_fade, 0)
        }
    }

    override fun toPolaroid(
        context: Context,
        filmTip: String?,
        action: String?,
        changeCamera: Boolean,
        isTryUse: Boolean
    ) {
        // Uses the same extras and keys as toCamera; only the target activity differs.
        val intent = Intent(context, PolaroidActivity::class.java).apply {
            putExtra("filmTip", filmTip)
            putExtra("action", action)
            putExtra("changeCamera", changeCamera)
            putExtra("isTryUse", isTryUse)
        }
        context.startActivity(intent)
        if (context is FragmentActivity) {
            context.overridePendingTransition(R.anim.base_in_fade, 0)
        }
    }
}
