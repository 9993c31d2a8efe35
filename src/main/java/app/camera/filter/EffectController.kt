/*
 * Chooses a film effect for the camera preview, fills it with parameters and photo textures, and
 * pushes it to the CameraView. applyFilm resolves the film to a filter directory through
 * FilterManager, builds an Effect2 from it and calls processPhotos. updatePreview refreshes the
 * same effect and sends it to the view, and disableEffect clears it. effectEnabled records whether
 * the view currently has the effect, and release tears everything down.
 */
package app.camera.filter

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import app.camera.filter.model.FilterModel
import app.camera.util.DeviceUtils
import app.effect.config.Effect2
import app.effect.texture.BitmapTexture
import app.effect.texture.Texture
import app.render.model.FilterParam
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.renderpicture.api.bean.RenderOrgPhoto
import com.yy.android.ofcamerarender.ofcamera.widget.CameraView
import java.io.File

class EffectController(var view: CameraView? = null) {

    companion object {
        const val EFFECT_FILE = "effect0.ofeffect"
    }

    /**
     * Fills the FilterManager cache before any film lookup; without it, getFilterForFilm falls
     * back to the original filter, whose empty path stops applyFilm.
     */
    init {
        // 提前加载缓存
        FilterManager.loadFilters()
    }

    /**
     * 设备等级
     */
    var deviceTier: Int = DeviceUtils.getTotalMemory()

    // 当前胶卷
    var film: Film? = null

    // 效果参数
    var params: HashMap<String, String>? = null

    // 效果管理
    var effect: Effect2? = null

    /**
     * True only after updatePreview has sent the effect to the view; disableEffect reads it to
     * skip clearing a view that holds nothing.
     */
    private var effectEnabled = false

    /**
     * 处理图片和效果
     */
    fun applyFilm(
        film: Film?,
        params: HashMap<String, String>? = null,
        photos: ArrayList<RenderOrgPhoto>? = null
    ) {
        if (film == null) {
            return
        }

        // The same film ends the call, so its params and photos are ignored; updatePreview handles
        // refreshes for the current film.
        if (this.film == film) {
            return
        }
        // The film is stored before the path check, so when no effect gets built, a later call
        // with this film still returns at the equality check.
        this.film = film

        // Unknown films resolve to the original filter, whose empty path ends the call with the
        // earlier effect left in place.
        val filterModel: FilterModel = FilterManager.getFilterForFilm(film)
        val path: String? = filterModel.path
        if (path.isNullOrEmpty()) {
            return
        }
        effect = Effect2(path, EFFECT_FILE)
        processPhotos(params, photos)
    }

    private fun processPhotos(
        params: HashMap<String, String>? = null,
        photos: ArrayList<RenderOrgPhoto>? = null
    ) {
        // Does nothing until applyFilm has built an effect.
        val effect: Effect2 = effect ?: return
        // 参数
        if (params?.isEmpty() == false) {
            val parameters = ArrayList<FilterParam>()
            for ((key, value) in params) {
                parameters.add(FilterParam(key, value))
            }
            effect.parameters = parameters
        }
        // 图片
        if (photos.isNullOrEmpty()) {
            effect.textures = ArrayList()
        } else {
            val textures = ArrayList<Texture>()
            for (photo in photos) {
                val texture: BitmapTexture? = when {
                    // Photos whose file is missing are skipped, so the texture list can be shorter
                    // than the photo list.
                    !File(photo.path).exists() -> null
                    photo.angle != 0 -> {
                        var bitmap = BitmapFactory.decodeFile(photo.path)
                        val matrix = Matrix()
                        // The bitmap is rotated by the negative of angle, so an angle of 90 gives
                        // postRotate(-90f).
                        matrix.postRotate(-photo.angle.toFloat())
                        bitmap = Bitmap.createBitmap(
                            bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false
                        )
                        BitmapTexture(bitmap)
                    }
                    else -> BitmapTexture(BitmapFactory.decodeFile(photo.path))
                }
                if (texture == null) {
                    continue
                }
                textures.add(texture)
            }
            effect.textures = textures
        }
    }

    /**
     * 更新预览
     */
    fun updatePreview(
        params: HashMap<String, String>? = null,
        photos: ArrayList<RenderOrgPhoto>? = null
    ) {
        // 没有效果或设备等级过低时不启用
        if (effect == null || deviceTier < 3) {
            effectEnabled = false
            return
        }

        processPhotos(params, photos)
        // effect was checked for null above, and the view receives a single-item list.
        view?.setPreviewByOFFilters(listOf(effect!!))
        effectEnabled = true
    }

    /**
     * 禁用效果
     */
    fun disableEffect() {
        if (!effectEnabled) {
            return
        }
        effectEnabled = false
        view?.setPreviewByOFFilters(null)
    }

    /**
     * 是否启用了效果
     */
    fun isEffectEnabled(): Boolean {
        return effectEnabled
    }

    /**
     * 设置是否启用了效果
     */
    fun setEffectEnabled(enabled: Boolean) {
        this.effectEnabled = enabled
    }

    fun release() {
        // The effect is cleared while view is still set, so the view actually drops its filters
        // before the references are nulled.
        disableEffect()
        effect = null
        film = null
        view = null
    }
}
