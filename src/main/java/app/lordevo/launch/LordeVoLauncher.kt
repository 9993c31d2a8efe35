/*
 * Routes a film and its photos to a screen based on how many style class names the style resolver
 * returns for that film. More than one name opens the selection screen with the full list, so the
 * user can pick. Exactly one name skips selection and opens the generate screen with that style.
 * No names only writes an info log naming the film.
 */
package app.lordevo.launch

import android.app.Activity
import app.lordevo.styles.LordeVoStyleResolver
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.Photo
import com.pririvia.camera.lordevo.page.LordeVoGenerateActivity
import com.pririvia.camera.lordevo.page.LordeVoSelectActivity
import com.google.gson.Gson
import java.util.ArrayList

object LordeVoLauncher {
    /**
     * 根据长图样式的数量进入对应的长图页面
     * @param activity [Activity]
     * @param film [Film]
     * @param photos [ArrayList<Photo>]
     */
    fun launch(activity: Activity, film: Film, photos: ArrayList<Photo>) {
        // An empty photo list returns before any style lookup or navigation.
        if (photos.isEmpty()) return
        val styles = LordeVoStyleResolver.getStyleClassNames(film)
        when {
            styles.size > 1 -> {
                val filmCopy = Gson().run { fromJson(toJson(film), Film::class.java) }
                LordeVoSelectActivity.Launcher.start(activity, film, photos, styles)
            }

            styles.size == 1 -> {
                LordeVoGenerateActivity.LAUNCHER.start(activity, film, photos, styles[0])
            }

            else -> {
                LogUtils.i("该 ${film.name} 下面没有配置对应的长图样式")
            }
        }
    }
}
