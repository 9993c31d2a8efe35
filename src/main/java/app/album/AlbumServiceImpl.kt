/*
 * Implements the album service by handing each request to a launcher for one of the album,
 * sample-pick, all-film album, upload-film album or image-preview activities. Arguments pass
 * through unchanged. The class keeps no state between calls. The @ServiceRegister annotation
 * registers it as the AlbumService implementation.
 */
package app.album

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.pririvia.camera.album.api.AlbumService
import com.pririvia.camera.album.api.bean.Image
import com.pririvia.camera.album.api.bean.ImagePreviewType
import com.pririvia.camera.album.ui.activity.AlbumActivity
import com.pririvia.camera.album.ui.activity.AllFilmAlbumActivity
import com.pririvia.camera.album.ui.activity.ImageActivity
import com.pririvia.camera.album.ui.activity.UploadFilmAlbumActivity
import com.pririvia.camera.album.ui.sample.AllAlbumPickActivity
import com.pririvia.camera.data.api.bean.Film
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = AlbumService::class)
class AlbumServiceImpl : AlbumService {

    override fun toAlbum(context: Context, film: Film, from: Int) {
        AlbumActivity.launch(context, film, from)
    }

    override fun toSampleUpload(activity: FragmentActivity) {
        AllAlbumPickActivity.start(activity)
    }

    override fun toAllFilmAlbum(activity: FragmentActivity) {
        AllFilmAlbumActivity.start(activity)
    }

    override fun toUploadFilmAlbum(activity: FragmentActivity, uuid: String) {
        UploadFilmAlbumActivity.start(activity, uuid)
    }

    override fun preview(
        context: Context,
        imgList: ArrayList<Image>,
        selectedPosition: Int,
        type: ImagePreviewType
    ) {
        // The context is cast to Activity, so this overload needs an Activity context. Any other
        // Context makes the cast throw before ImageActivity starts.
        ImageActivity.start(context as Activity, imgList, selectedPosition, type)
    }

    override fun preview(
        activity: Activity, imgList: ArrayList<Image>, selectedPosition: Int,
        imgTopList: Int, img: ImageView,
        needAnim: Boolean, type: ImagePreviewType
    ) {
        // Unlike the overload above, this one also forwards imgTopList, the ImageView and
        // needAnim. Note that type comes before them here, not last as in this method's
        // parameters.
        ImageActivity.start(
            activity, imgList, selectedPosition, type,
            imgTopList, img, needAnim
        )
    }
}
