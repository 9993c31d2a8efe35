package drag.callback

import android.view.View
import com.pririvia.camera.person.constants.FilmShowType

/**
 * Receives show, hide and reset events with the view and the film show type to display.
 */
interface ShowCallback {
    fun onShow(view: View, showType: FilmShowType)
    fun onHide()
    fun onReset()
}
