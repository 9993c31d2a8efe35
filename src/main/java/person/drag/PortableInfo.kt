/*
 * Holds a PortableControl, the current index and the film list. oldIndex starts at NO_INDEX until
 * a previous index is recorded.
 */
package person.drag

import person.constants.IndexConstants.NO_INDEX
import com.pririvia.camera.person.constants.PortableControl

data class PortableInfo(
    var control: PortableControl,
    var index: Int,
    val filmList: ArrayList<FilmWrapper>,
    var oldIndex: Int = NO_INDEX
)
