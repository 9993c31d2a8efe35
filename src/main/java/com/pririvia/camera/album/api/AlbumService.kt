/*
 * Declares the album operations that callers use without depending on the implementation, and
 * @Keep stops shrinking from removing it. Albums open either from a Film, with a starting tab that
 * defaults to 0, or from an activity plus an upload uuid. Previews take an Image list, a start
 * index and a preview type.
 */
package com.pririvia.camera.album.api

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity
import com.pririvia.camera.album.api.bean.Image
import com.pririvia.camera.album.api.bean.ImagePreviewType
import com.pririvia.camera.data.api.bean.Film

@Keep
interface AlbumService {

    fun toAlbum(context: Context, film: Film, tabIndex: Int = 0)

    fun toAllFilmAlbum(activity: FragmentActivity)

    fun toUploadFilmAlbum(activity: FragmentActivity, uuid: String)

    fun toSampleUpload(activity: FragmentActivity)

    fun preview(context: Context, imgList: ArrayList<Image>, currPosition: Int, type: ImagePreviewType)

    /**
     * Unlike the Context overload, this one also gets the source ImageView, a drag data key and
     * whether to animate.
     */
    fun preview(
        activity: Activity,
        imgList: ArrayList<Image>,
        currPosition: Int,
        dragDataKey: Int,
        img: ImageView,
        useAnim: Boolean,
        type: ImagePreviewType
    )
}
