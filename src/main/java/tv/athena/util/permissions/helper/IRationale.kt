/*
 * Gets the same data the request reports, plus the executor through which the implementation
 * decides whether the request goes on.
 */
package tv.athena.util.permissions.helper

import android.content.Context
import tv.athena.util.permissions.request.IRequestExecutor

/**
 * Explains why the permissions are needed, then calls execute or cancel on the executor.
 */
interface IRationale<T> {

    fun showRationale(context: Context, data: T, executor: IRequestExecutor)
}
