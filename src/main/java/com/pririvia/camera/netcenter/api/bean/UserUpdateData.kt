/*
 * Holds an optional new icon file and name; both start null until a caller sets them.
 */
package com.pririvia.camera.netcenter.api.bean

import java.io.File

class UserUpdateData {

    var icon: File? = null
        get() = field
        set(value) {
            field = value
        }

    var name: String? = null
        get() = field
        set(value) {
            field = value
        }
}
