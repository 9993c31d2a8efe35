package app.camera.util

import android.content.Context

/**
 * Resource ids looked up by name.
 */
object ResourceUtils {

    /** The id of resource name of type (e.g. "mipmap") in the app's package, or 0. */
    fun getResIdentifier(context: Context, name: String, type: String): Int =
        context.resources.getIdentifier(name, type, context.packageName)
}
