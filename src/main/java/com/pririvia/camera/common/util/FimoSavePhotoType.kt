/*
 * Each kind of saved photo carries a string prefix in value; all three prefixes start with FIMO_.
 */
package com.pririvia.camera.common.util

enum class FimoSavePhotoType(val value : String) {
    ORIGINAL("FIMO_Camera_"),
    FIMO("FIMO_"),
    NEGATIVE("FIMO_Negative_"),
}
