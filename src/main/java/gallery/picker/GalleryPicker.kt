/*
 * Keeps the gallery picker configuration on a shared instance, builds a crop cache directory, and
 * opens GalleryPickActivity from the bottom for a result under REQUEST_CODE_PICK. setConfig must
 * run before launchPicker, which returns without launching while the config is null. reset clears
 * the config and then drops it.
 */
package gallery.picker

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import app.camera.util.BuglyHelper
import app.camera.util.launchFromBottomForResult
import com.pririvia.camera.gallery.picker.GalleryPickActivity
import com.pririvia.camera.gallery.picker.config.GalleryConfig
import com.pririvia.camera.gallery.picker.inter.ImageLoader
import com.blankj.utilcode.util.FileUtils
import java.io.File

class GalleryPicker {

    private var config: GalleryConfig? = null

    fun getConfig(): GalleryConfig? = config

    fun setConfig(galleryConfig: GalleryConfig): GalleryPicker {
        this.config = galleryConfig
        return this
    }

    fun getCropCacheDir(context: Context): File {
        val path = config?.getFilePath2()
        // Uses the external cache when it is available, else the internal one; e.g. getFilePath2
        // "x" gives <cache>/crop/x.
        val cacheFilePath = context.externalCacheDir?.absolutePath ?: context.cacheDir.absolutePath

        var fullPath = "$cacheFilePath/crop"
        if (path != null && path.isNotEmpty())
            fullPath += "/$path"

        val cropCacheDir = File(fullPath)

        // The mkdirs result is ignored, so the caller gets the File either way.
        if (!cropCacheDir.exists() && !cropCacheDir.isDirectory)
            cropCacheDir.mkdirs()

        return cropCacheDir
    }

    @JvmOverloads
    fun launchPicker(mActivity: Activity, filmTip: String = "", expendData: String = "") {
        // Reads the config of the shared instance rather than this object's, so getInstance must
        // already have created it.
        if (instance!!.config == null) return

        // A failure to create the directory is reported and the launch still goes ahead.
        try {
            if (! TextUtils.isEmpty(instance!!.config!!.getFilePath2()))
                FileUtils.createOrExistsDir(instance!!.config!!.getFilePath2())
        } catch (e: Exception) {
            BuglyHelper.reportException(e)
        }

        val bundle = Bundle()
        // The tip and extra data travel under GalleryPicker's own keys, which differ from
        // CropLauncher's "tip" key.
        bundle.putString(EXTRA_TIP, filmTip)
        bundle.putString(EXTRA_EXPEND_DATA, expendData)

        mActivity.launchFromBottomForResult(
            GalleryPickActivity::class.java,
            REQUEST_CODE_PICK, bundle
        )
    }

    fun startAvatarPicker(mActivity: Activity) {
        // Passes the same constant that CropLauncher matches to pick AvatarCircleCropActivity.
        launchPicker(mActivity, GalleryStrings.AVATAR_CIRCLE_TIP)
    }

    fun reset() {
        config?.clear()
        config = null
    }

    companion object {
        private val TAG = GalleryPicker::class.java.simpleName

        const val REQUEST_CODE_PICK = 68

        const val EXTRA_TIP = "ext_tip"
        const val EXTRA_EXPEND_DATA = "ext_expend_data"
        const val EXTRA_SAVE_PATH = "ext_save_path"
        const val EXTRA_PICK_PHOTO_PATH = "ext_pick_photo_path"

        // singleton
        @JvmStatic
        fun getInstance(): GalleryPicker {
                if (instance == null) {
                    // Locks on ImageLoader's class object, not GalleryPicker's.
                    synchronized(ImageLoader::class.java) {
                        if (instance == null) {
                            instance = GalleryPicker()
                        }
                    }
                }
                return instance!!
        }

        private var instance: GalleryPicker? = null
    }
}
