/*
 * Sets the activity window's alpha.
 */
package drag.util

import androidx.appcompat.app.AppCompatActivity

object WindowAlphaHelper {
    fun setWindowAlpha(activity: AppCompatActivity, alpha: Float) {
        val params = activity.window.attributes
        params.alpha = alpha
        // The attributes are assigned back so the new alpha takes effect.
        activity.window.attributes = params
    }
}
