/*
 * Public entry points that pass an activity or either fragment type to
 * BundleAssembly.injectBundle. The overloads only limit the accepted argument types at compile
 * time, and all share the same reflective binder lookup.
 */
package tv.athena.core.wisp

import android.app.Activity
import android.app.Fragment

class Wisp {
    companion object {
        /**
         * Injection bundle for activity
         */
        fun injectBundle(activity: Activity) {
            BundleAssembly.injectBundle(activity)
        }

        /**
         * Injection bundle for android.app.Fragment
         */
        fun injectBundle(fragment: Fragment) {
            BundleAssembly.injectBundle(fragment)
        }

        /**
         * Injection bundle for androidx.fragment.app.Fragment
         */
        fun injectBundle(fragment: androidx.fragment.app.Fragment) {
            BundleAssembly.injectBundle(fragment)
        }
    }
}
