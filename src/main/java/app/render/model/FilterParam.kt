/*
 * Holds one named filter parameter with a changeable value, an index and an optional preset.
 */
package app.render.model

import com.yy.android.ofcamerarender.ofrender.bean.OFFilterParamPreset

data class FilterParam(val key: String, var value: String? = null, val index: Int = 0, val preset: OFFilterParamPreset? = null) {
    override fun toString(): String {
        return "OFFilterParam(key=$key, value=$value, index=$index, preset=$preset)"
    }
}
