/*
 * Declares fifteen event callbacks for film animations, covering angle and frame changes, path
 * selection, photo saving and loading, flip, show and hide phases, and clearing and resetting.
 */
package app.film.animation

import android.view.View
import com.pririvia.camera.data.api.bean.FilmPhotoBean

interface FilmCallback {
    fun onAngleChanged(angle: Int)
    fun onNextFrame()
    fun onPathSelected(path: String)
    fun onRefresh()
    fun onPhotoSaved(photoPath: String)
    fun showFilmPhoto(filmPhoto: FilmPhotoBean, photoView: View)
    fun onFlip()
    fun onFlipEnd()
    fun onHide()
    fun onPhotoLoaded(filmPhoto: FilmPhotoBean)
    fun onClear()
    fun onReset()
    fun onShowStart()
    fun onShowEnd()
    fun onStartAnimation()
}
