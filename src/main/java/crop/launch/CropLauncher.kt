/*
 * Builds one crop Intent on a shared instance and starts a crop screen chosen from the tip and the
 * number of input URIs. Callers go through builder: setInputs creates a fresh Intent with the
 * input list and output URI, and setTip adds the tip to it. setCropListener stores a callback for
 * the screen to fetch through getCropListener, and start picks the target class and launches it
 * for a result. Because the instance is shared, its state carries over between launches until
 * reset clears it.
 */
package crop.launch

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.pririvia.camera.gallery.crop.AvatarCircleCropActivity
import com.pririvia.camera.gallery.crop.CropActivity
import com.pririvia.camera.gallery.crop.CropColorFilterEffectActivity
import com.pririvia.camera.gallery.crop.CropMoreActivity
import com.pririvia.camera.gallery.crop.CropMoreWithEffectActivity
import com.pririvia.camera.gallery.crop.CropPreviewActivity
import com.pririvia.camera.gallery.crop.CropWithEffectActivity
import film.render.FilmRenderCallback
import gallery.picker.GalleryStrings

class CropLauncher private constructor() {

    /**
     * Stays null until setInputs; while it is null, setTip is skipped and start launches nothing.
     */
    private var intent: Intent? = null
    /**
     * Kept on the shared instance rather than in the Intent, so it stays set until reset or the
     * next setCropListener.
     */
    private var cropListener: FilmRenderCallback? = null

    fun getCropListener(): FilmRenderCallback? = cropListener

    /**
     * Replaces any earlier Intent, so a tip set before this call is lost.
     */
    fun setInputs(sourceUris: ArrayList<Uri>, destination: Uri): CropLauncher {
        val intent = Intent()
        this.intent = intent
        intent.putExtra(EXTRA_INPUT_LIST, sourceUris)
        this.intent!!.putExtra(EXTRA_OUTPUT_URI, destination)
        return this
    }

    fun reset() {
        this.cropListener = null
        this.intent = null
    }

    fun setCropListener(listener: FilmRenderCallback?): CropLauncher {
        this.cropListener = listener
        return this
    }

    fun setTip(tip: String) : CropLauncher {
        this.intent?.putExtra(EXTRA_TIP, tip)
        return this
    }

    /**
     * Chooses in priority order: the avatar tip, then the fimoDE200 tip, then more than one input
     * URI, then the single-image tips. E.g. tip "fimoTSE50" with two URIs opens CropMoreActivity,
     * and with one URI it opens CropWithEffectActivity.
     */
    private fun setTargetActivity(context: Context): Intent? {
        // A missing tip becomes GalleryStrings.EMPTY, which leads to CropActivity unless several
        // inputs are given.
        val tip = intent?.getStringExtra(EXTRA_TIP) ?: GalleryStrings.EMPTY

        if (tip == GalleryStrings.AVATAR_CIRCLE_TIP) {
            intent?.setClass(context, AvatarCircleCropActivity::class.java)
        } else {
            val list = intent?.getParcelableArrayListExtra<Uri>(EXTRA_INPUT_LIST)

            if (tip == "fimoDE200")
                intent?.setClass(context, CropMoreWithEffectActivity::class.java)
            else if (list != null && list.isNotEmpty() && list.size > 1)
                intent?.setClass(context, CropMoreActivity::class.java)
            else {
                when(tip) {
                    "fimoTSE50" -> intent?.setClass(context, CropWithEffectActivity::class.java)
                    "fimoPrism100" -> {
                        intent?.setClass(context, CropColorFilterEffectActivity::class.java)
                    }
                    "preview" -> intent?.setClass(context, CropPreviewActivity::class.java)
                    else -> intent?.setClass(context, CropActivity::class.java)
                }
            }
        }

        return intent
    }

    fun start(activity: Activity, requestCode: Int) {
        val intent = setTargetActivity(activity)
        // The result comes back to this activity under requestCode, e.g. REQUEST_CODE_CROP when
        // called from CropHelper.
        if (intent != null)
            activity.startActivityForResult(intent, requestCode)
    }

    companion object {

        const val REQUEST_CODE_CROP = 69
        const val REQUEST_CODE_EXTRA = 96

        const val PACKAGE_NAME = "com.pririvia.camera"

        const val EXTRA_INPUT_URI = "$PACKAGE_NAME.InputUri"
        const val EXTRA_INPUT_LIST = "$PACKAGE_NAME.input.ArrayList"
        const val EXTRA_OUTPUT_LIST = "$PACKAGE_NAME.output.ArrayList"
        const val EXTRA_OUTPUT_URI = "$PACKAGE_NAME.crop.OutputUri"
        const val EXTRA_ERROR = "$PACKAGE_NAME.crop.Error"

        const val EXTRA_ASPECT_RATIO = "$PACKAGE_NAME.CropAspectRatio"
        const val EXTRA_IMAGE_WIDTH = "$PACKAGE_NAME.ImageWidth"
        const val EXTRA_IMAGE_HEIGHT = "$PACKAGE_NAME.ImageHeight"
        const val EXTRA_OFFSET_X = "$PACKAGE_NAME.OffsetX"
        const val EXTRA_OFFSET_Y = "$PACKAGE_NAME.OffsetY"

        const val EXTRA_TIP = "tip"


        /**
         * 指定相机使用的滤镜颜色
         */
        const val EXTRA_FILTER_COLOR_NAME = "filter_color_name"

        /**
         * Returns the same shared object as builder.
         */
        @JvmStatic
        fun getInstance(): CropLauncher = builder

        // singleton
        @JvmStatic
        val builder: CropLauncher
            get() {
                // Creates the shared instance on first access and checks again inside the lock, so
                // threads that raced past the first check do not each construct one.
                if (instance == null) {
                    synchronized(CropLauncher::class.java) {
                        if (instance == null) {
                            instance = CropLauncher()
                        }
                    }
                }
                return instance!!
            }

        private var instance: CropLauncher? = null
    }

}
