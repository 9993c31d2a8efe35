/*
 * Declares one callback that takes the activity, the film, its original photos, a Boolean LiveData
 * and optional string parameters for rendering.
 */
package film.render

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.renderpicture.api.bean.RenderOrgPhoto

interface FilmRenderCallback {
    fun renderPhotos(
        activity: FragmentActivity,
        film: Film,
        args: ArrayList<RenderOrgPhoto>,
        renderPhotoLiveData: MutableLiveData<Boolean>,
        extraParams: Map<String, String>?
    )
}
