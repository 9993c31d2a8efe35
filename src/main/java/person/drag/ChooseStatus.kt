/*
 * Mutable record of choosing state: a flag, an index and its DragFromType.
 */
package person.drag

import com.pririvia.camera.person.constants.DragFromType

data class ChooseStatus(var isChoosingFlag: Boolean, var indexValue: Int, var from: DragFromType)
