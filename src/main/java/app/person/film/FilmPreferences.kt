/*
 * Reads and writes person-page settings in AppPreferences under fixed keys. Defaults are used when
 * a key is absent, and resetDefaults writes those same defaults back.
 */
package app.person.film

import app.device.AppPreferences
import com.pririvia.camera.person.constants.FilmShowType

object FilmPreferences {

    private val prefs get() = AppPreferences.instance

    fun getFilmShowType(): FilmShowType {
        val value = prefs.getString("PersonFileShowType", "all") ?: "all"
        // A missing, null or unrecognised value maps to ALL. The setter stores type.value, which
        // reads back as a type only if it is "all" or "myself".
        return when (value) {
            "all" -> FilmShowType.ALL
            "myself" -> FilmShowType.MYSELF
            else -> FilmShowType.ALL
        }
    }

    fun setFilmShowType(type: FilmShowType) {
        prefs.putString("PersonFileShowType", type.value)
    }

    fun isFirstToPersonPage(): Boolean {
        return prefs.getBoolean("FirstToPersonPage", true)
    }

    fun setFirstToPersonPage(value: Boolean) {
        prefs.putBoolean("FirstToPersonPage", value)
    }

    fun isPortableStatus(): Boolean {
        return prefs.getBoolean("PortableStatus", true)
    }

    fun setPortableStatus(value: Boolean) {
        prefs.putBoolean("PortableStatus", value)
    }

    fun resetDefaults() {
        setFilmShowType(FilmShowType.ALL)
        setPortableStatus(true)
        setFirstToPersonPage(true)
    }
}
