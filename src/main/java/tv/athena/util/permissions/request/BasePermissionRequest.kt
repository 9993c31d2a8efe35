/*
 * Holds the rationale, granted and denied callbacks that subclasses fire. Each is set by a builder
 * method that returns this, so the calls can be chained.
 */
package tv.athena.util.permissions.request

import android.content.Context
import tv.athena.util.permissions.helper.Action
import tv.athena.util.permissions.helper.IRationale

abstract class BasePermissionRequest<T> : IPermissionRequest<T> {

    var mRationale: IRationale<T>? = null
    var mGranted: Action<T>? = null
    var mDenied: Action<T>? = null

    override fun rationale(rationale: IRationale<T>): IPermissionRequest<T> {
        mRationale = rationale
        return this
    }

    override fun onGranted(granted: Action<T>): IPermissionRequest<T> {
        mGranted = granted
        return this
    }

    override fun onDenied(denied: Action<T>): IPermissionRequest<T> {
        mDenied = denied
        return this
    }

    /**
     * On the first call with no rationale set, creates one and stores it in mRationale, so later
     * calls return the same object.
     */
    fun getRationale(): IRationale<T> {
        if (mRationale == null) {
            // 默认直接继续请求
            mRationale = object : IRationale<T> {
                override fun showRationale(context: Context, data: T, executor: IRequestExecutor) {
                    executor.execute()
                }
            }
        }
        return mRationale!!
    }
}
