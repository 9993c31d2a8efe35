/*
 * Keeps an ordered list of callbacks and offers each activity result to them in registration order
 * until one claims it.
 */
package tv.athena.core.interceptor

import android.content.Intent

/**
 * <p> 该类实现了
 * @see [ActivityResultInterceptor]接口，相当于一个proxy代理，其调用的是内部注册的ActivityResultInterceptor的实现类
 * 提供了框架内部回调业务使用方的能力；
 * <p>
 *  可以在该类看到，业务方可以有效的回调[ActivityResultInterceptorImpl.onActivityResult];
 *  与此同时，框架内部通过注册的[ActivityResultInterceptorImpl.registerActivityResultInterceptor]的能力，接受业务方的视图调用；
 */
class ActivityResultInterceptorImpl : ActivityResultInterceptor {

    /**
     * Registration order decides which callback sees a result first; the register method rejects
     * duplicates.
     */
    private val mActivityResultInterceptorList = mutableListOf<ActivityResultCallback>()

    /**
     * Activity result call.
     *
     * @param requestCode Request code
     * @param resultCode Result code
     * @param data Result data
     *
     * @return Result status
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        var result = false
        mActivityResultInterceptorList.forEach {
            // A null data is replaced with an empty Intent, so callbacks always receive a non-null
            // value.
            result = it.onActivityResult(requestCode, resultCode, data ?: Intent())

            if (result) {
                // The first callback that returns true stops the loop, and later callbacks never
                // see that result.
                return true
            }
        }
        return false
    }

    override fun onDestroy() {
        mActivityResultInterceptorList.forEach {
            it.onDestroy()
        }
        // The list is cleared after every callback is notified, so onActivityResult returns false
        // until new callbacks register.
        mActivityResultInterceptorList.clear()
    }

    /**
     * Register ActivityResultInterceptor
     *
     */
    override fun registerActivityResultInterceptor(callback: ActivityResultCallback) {
        if (!mActivityResultInterceptorList.contains(callback)) {
            mActivityResultInterceptorList.add(callback)
        }
    }

}
