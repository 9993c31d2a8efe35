/*
 * data is declared non-null, so a Java caller that passes a null Intent fails Kotlin's parameter
 * check.
 */
package tv.athena.core.interceptor

import android.content.Intent

/**
 * A callback registered on an [ActivityResultInterceptor]; returning true from onActivityResult
 * consumes the result.
 */
interface ActivityResultCallback {

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent): Boolean

    fun onDestroy()
}
