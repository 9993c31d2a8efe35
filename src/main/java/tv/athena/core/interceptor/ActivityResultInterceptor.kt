package tv.athena.core.interceptor

import android.content.Intent

/**
 * <p> 当前接口的实现类，提供了在ActivityResult被调用时可以进行callback的处理能力；
 */
interface ActivityResultInterceptor {

    /**
     * Activity result call.
     *
     * @param requestCode Request code
     * @param resultCode Result code
     * @param data Result data
     *
     * @return Result status
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    /**
     * Register ActivityResultInterceptor
     *
     */
    fun registerActivityResultInterceptor(callback: ActivityResultCallback)

    /**
     * Unregister ActivityResultInterceptor [ActivityResultCallback.onDestroy].
     *
     * Activity destroy call.
     *
     */
    fun onDestroy()

    /**
     * Each create() call returns a new, independent interceptor with its own callback list.
     */
    object Factory {
        @JvmStatic
        fun create(): ActivityResultInterceptor {
            return ActivityResultInterceptorImpl()
        }
    }
}
