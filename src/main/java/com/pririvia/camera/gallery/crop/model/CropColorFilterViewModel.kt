/*
 * Adds the chosen color's tag to the shared render params under colorType, creating the map when
 * it is absent.
 */
package com.pririvia.camera.gallery.crop.model

import com.pririvia.camera.gallery.crop.bean.FilterColor

class CropColorFilterViewModel : CropViewModel() {

    fun setFilterColor(filterColor: FilterColor) {
        if (params == null) {
            params = HashMap()
        }
        params!!["colorType"] = filterColor.ofColorTag
    }
}
