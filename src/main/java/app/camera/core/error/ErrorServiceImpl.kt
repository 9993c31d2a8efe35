/*
 * Registered as the ErrorService implementation through ServiceRegister, so callers reach it by
 * that interface; showError only launches ErrorActivity from the given activity.
 */
package app.camera.core.error

import androidx.fragment.app.FragmentActivity
import com.pririvia.camera.error.ErrorActivity
import com.pririvia.camera.error.api.ErrorService
import tv.athena.annotation.ServiceRegister

/**
 * Shows the error recovery screen; ErrorActivity itself decides from the stored error flag whether
 * it opens.
 */
@ServiceRegister(serviceInterface = ErrorService::class)
class ErrorServiceImpl : ErrorService {
    override fun showError(activity: FragmentActivity) {
        ErrorActivity.launch(activity)
    }
}
