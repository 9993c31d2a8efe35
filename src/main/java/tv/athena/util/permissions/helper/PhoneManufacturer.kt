/*
 * A null Build.MANUFACTURER becomes an empty string, so MANUFACTURER is never null and comparisons
 * against the lower-case constants ignore case.
 */
package tv.athena.util.permissions.helper

import android.os.Build
import java.util.Locale

/**
 * The device maker in lower case, and the makers whose settings screens differ.
 */
object PhoneManufacturer {

    val MANUFACTURER: String = (Build.MANUFACTURER ?: "").lowercase(Locale.ROOT)

    const val MEIZU = "meizu"
}
