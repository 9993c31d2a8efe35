package drag.callback

import android.view.View
import com.pririvia.camera.person.constants.FilmShowType

/**
 * Receives the show-type request (with the view and the film show type), the purchase restore
 * click and the VIP subscribe click.
 */
interface ShowCallback {
    fun onShow(view: View, showType: FilmShowType)
    fun onPurchaseRestore()
    fun onVIPSubscribeClick()
}
