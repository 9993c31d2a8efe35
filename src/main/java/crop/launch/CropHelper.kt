/*
 * Provides crop helpers: a click debounce shared by all callers, a crop edge size chosen from the
 * memory figure and the film format, and a launch call that feeds inputs, tip and listener into
 * the shared CropLauncher builder.
 */
package crop.launch

import android.app.Activity
import android.net.Uri
import app.camera.util.DeviceUtils
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.FilmPicture
import film.render.FilmRenderCallback
import java.io.File

object CropHelper {

    private var lastClickTime: Long = 0L
    private const val MIN_CLICK_INTERVAL = 500

    /**
     * Always stores the current time, so a rapid click also restarts the 500 ms window; the first
     * call compares against 0 and returns false.
     */
    fun isRapidClick(): Boolean {
        val curTime = System.currentTimeMillis()
        val result = curTime - lastClickTime <= MIN_CLICK_INTERVAL
        lastClickTime = curTime
        return result
    }

    fun getCropSize(film: Film?): Float {
        val rank = DeviceUtils.getTotalMemory()
        var size = 1300f

        // Thresholds apply to the value from getTotalMemory; e.g. 3 gives 3000f and 8 gives 4400f.
        if (rank <= 2)
            size = 1300f
        else if (rank <= 4)
            size = 3000f
        else if (rank <= 6)
            size = 4000f
        else
            size = 4400f

        val filmType = film?.pictureFormat
        if (filmType == FilmPicture.PIC_CENTURIA ||
            filmType == FilmPicture.PIC_DE_200) {
            // These two formats get two thirds of the size, e.g. 3000f becomes 2000f.
            size = (size / 3f) * 2f
        }

        return size
    }

    /**
     * setInputs must come before setTip, since setTip writes into the Intent that setInputs
     * creates; activity is forced non-null when start runs.
     */
    fun startCrop(activity: Activity?, sourceUris: ArrayList<Uri>, destinationFile: File?, tip: String, cropListener: FilmRenderCallback?) {
        CropLauncher.builder
            .setInputs(sourceUris, Uri.fromFile(destinationFile))
            .setTip(tip)
            .setCropListener(cropListener)
            .start(activity!!, CropLauncher.REQUEST_CODE_CROP)
    }
}
