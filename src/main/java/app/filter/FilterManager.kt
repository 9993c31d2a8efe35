/*
 * Builds filter models from effect descriptions and installs them on a CameraView as a single
 * FilterRenderer. setFilters keeps only effects whose package file exists, attaching their
 * BitmapTexture textures and an MD5 of the file. If any models survive it installs them; if none
 * do it resets the view to NoFilter. The applied flag records whether this manager installed a
 * filter. release resets the view and drops it, and after that every access to the view is a
 * null-safe no-op.
 */
package app.filter

import app.effect.config.Effect2
import app.effect.texture.BitmapTexture
import app.filter.state.OFFilterModel as FilterModel
import app.filter.render.FilterRenderer as ModelFilter
import app.log.logSimpleName
import app.log.logSimpleNameInfo
import app.util.FileHasher
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.filter.NoFilter
import java.io.File

/**
*Description   ：filter manager.
 * 相机的滤镜管理
*/
class FilterManager(private var cameraView: CameraView?) {

    /**
     * 是否对 cameraView 设置了 滤镜
     */
    private var applied = false


    /**
     * When the view already holds a FilterRenderer, its models are swapped in place rather than a
     * new renderer being built. Any other filter is replaced. The applied flag is left for
     * setFilters to set.
     */
    private fun applyFilter(cameraView: CameraView?, modelList: List<FilterModel>) {
        val oldFilter = cameraView?.filter

        if (oldFilter is ModelFilter) {
            oldFilter.updateModels(modelList)
            logSimpleNameInfo("is our filter, just change the models")
        } else {
            // not us.
            val newFilter = ModelFilter(modelList)
            cameraView?.filter = newFilter
            logSimpleNameInfo("replace to our filter.")
        }
    }


    fun resetFilter() {
        // If applied is false the method returns at once, so a filter this manager never installed
        // is left on the view.
        if (!applied) return
        applied = false
        // The old filter is captured before NoFilter is set, so it can still be released once it
        // has been swapped out.
        val oldFilter = cameraView?.filter

        cameraView?.filter = NoFilter()
        logSimpleNameInfo("reset to no filter")

        if (oldFilter is ModelFilter) {
            logSimpleNameInfo("release our filter.")
            oldFilter.release()
        }
    }

    /**
     * 将可释放的都留给自己 进行释放
     */
    fun release() {
        resetFilter()
        cameraView = null
    }

    fun setFilters(models: List<Effect2>) {
        val filterModels = mutableListOf<FilterModel>()
        models.forEach {
            // textures stays null when the effect has no texture list. If the list has entries but
            // none are BitmapTexture, textures becomes an empty list; for example, two non-bitmap
            // textures give an empty ArrayList.
            var textures: ArrayList<BitmapTexture>? = null
            it.textures?.let { originList ->
                textures = ArrayList()
                originList.forEach { texture ->
                    if (texture is BitmapTexture) {
                        textures!!.add(texture)
                    }

                }
            }
            val file = File(it.path)
            var model: FilterModel? = null
            // Effects whose file at path is missing are logged and dropped; three effects with one
            // missing package give two models.
            if (file.exists()) {
                model = FilterModel(it.effectName, it.path, it.parameters, textures)
                model.md5 = FileHasher.computeMd5(file)
            } else {
                logSimpleName("滤镜包不存在")
            }
            model?.let { filterModels.add(it) }
        }

        // An empty result, including an empty input list, clears the filter instead of installing
        // a renderer with no models.
        if (filterModels.isEmpty()) {
            resetFilter()
            applied = false
        } else {
            applyFilter(cameraView, filterModels)
            applied = true
        }
    }

    /**
     * 设置预览图的宽高
     */
    fun setPreviewSize(width: Int, height: Int) {
        // Applies only when the current filter is a FilterRenderer; any other filter, or a null
        // view, makes this a no-op.
        cameraView?.filter.takeIf { it is ModelFilter }?.run {
            this as ModelFilter
        }?.setSize(width , height)
    }
}
