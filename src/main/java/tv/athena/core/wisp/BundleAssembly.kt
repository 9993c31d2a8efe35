/*
 * Copies values from an activity's intent extras or a fragment's arguments into that object, using
 * a class looked up by name: the object's canonical class name plus a $$BundleBinder suffix. That
 * class must implement BundleHandler. Objects of other types, a missing binder class and any
 * thrown exception all leave the object unchanged.
 */
package tv.athena.core.wisp

import android.app.Activity
import android.os.Bundle

object BundleAssembly {
    const val TAG = "BundleAssembly"

    fun injectBundle(obj: Any) {
        if (obj !is Activity && obj !is android.app.Fragment && obj !is androidx.fragment.app.Fragment) {
            val message = obj.toString() + " can't inject Bundle, because it isn't activity or fragment"
            return
        }
        try {
            val aClass = Class.forName(obj.javaClass.canonicalName + "\$\$BundleBinder")
            val newInstance = aClass.newInstance()
            if (newInstance is BundleHandler) {
                var bundle: Bundle? = null
                if (obj is Activity) {
                    bundle = (obj as Activity).intent.extras
                } else if (obj is android.app.Fragment) {
                    bundle = (obj as android.app.Fragment).arguments
                } else if (obj is androidx.fragment.app.Fragment) {
                    bundle = obj.arguments
                }
                // A null bundle skips the call, so a binder never receives a missing bundle.
                if (bundle != null) {
                    newInstance.inject(bundle, obj)
                }
            }
        } catch (e: Exception) {
            val message = obj.toString() + " inject Bundle fail, the reason is " + e.message
        }
    }

    interface BundleHandler {
        fun inject(bundle: Bundle, obj: Any)
    }
}
