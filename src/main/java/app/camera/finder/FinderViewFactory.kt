/*
 * Builds and caches one controller per FinderViewType. obtainController resolves the film's type
 * and returns the cached controller for that type's value if there is one; otherwise it builds the
 * matching class and stores it. releaseAll releases every cached controller and empties the cache,
 * so the next call builds fresh ones.
 */
package app.camera.finder

import android.util.SparseArray
import android.view.ViewGroup
import androidx.core.util.forEach
import androidx.core.util.set
import com.pririvia.camera.camera.finderView.FinderViewType
import com.pririvia.camera.camera.finderView.HalfFinderViewController
import com.pririvia.camera.data.api.bean.Film
import com.yy.android.ofcamerarender.ofcamera.widget.CameraView

/**
 * @Description 胶卷尺寸分类
 */
object FinderViewFactory {

    private val viewCache = SparseArray<FinderViewController>()

    fun releaseAll() {
        viewCache.forEach { _, controller -> controller.release() }
        viewCache.clear()
    }

    fun obtainController(film: Film, pictureLayout: ViewGroup?, cameraView: CameraView?, callback: BaseFilmView.OnFinishedListener): FinderViewController {
        // The key is only the type value, so a later call of the same type with a different film,
        // layout, camera view or callback returns the controller built from the first call's
        // arguments.
        var controller = viewCache[film.resolveFinderViewType().value]
        if (controller == null) {
            controller = when (film.resolveFinderViewType()) {
                FinderViewType.IMAX67 -> Imax67FinderView(pictureLayout, film, cameraView, callback)
                FinderViewType.HALF -> HalfFinderViewController(pictureLayout, film, cameraView, callback)
                FinderViewType.DE200 -> SecondPhotoView(pictureLayout, film, cameraView, callback)
                FinderViewType.PIC120 -> SinglePhotoView(pictureLayout, film, cameraView, callback)
                FinderViewType.XPAN -> XpanFinderView(pictureLayout, film, cameraView, callback)
                FinderViewType.PRISM100,
                FinderViewType.UNICOLOR125,
                FinderViewType.XMAS2019,
                FinderViewType.TSE50 -> ColorFilmFinderView(pictureLayout, film, cameraView, callback)
                // NORMAL and any type not listed here fall to DefaultFinderView.
                FinderViewType.POLAROID,
                FinderViewType.TEAR -> FilmPreviewLayout(pictureLayout, film, cameraView, callback)
                else -> DefaultFinderView(pictureLayout, film, cameraView, callback)
            }
            viewCache[film.resolveFinderViewType().value] = controller
        }
        return controller
    }
}
