/*
 * Every setter returns the request itself so the calls chain, with start last; the rationale and
 * both result callbacks receive the same type T.
 */
package tv.athena.util.permissions.request

import tv.athena.util.permissions.helper.Action
import tv.athena.util.permissions.helper.IRationale

/**
 * A permission request: set the callbacks, then start it.
 */
interface IPermissionRequest<T> {

    fun rationale(rationale: IRationale<T>): IPermissionRequest<T>

    fun onGranted(granted: Action<T>): IPermissionRequest<T>

    fun onDenied(denied: Action<T>): IPermissionRequest<T>

    fun start()
}
