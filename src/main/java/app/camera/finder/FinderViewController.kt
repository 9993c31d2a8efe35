/*
 * Common contract of the finder controllers built by FinderViewFactory. Callers use it to drive
 * any film format the same way: preparing and animating the focus cover, laying out the tip,
 * toggling the live filter, recording photo info and listing the photos to render.
 */
package app.camera.finder

import com.pririvia.camera.camera.finderView.FinderViewType
import com.pririvia.camera.data.api.bean.Frame
import com.pririvia.camera.renderpicture.api.bean.RenderOrgPhoto
import java.io.File

/**
 * @Description 取景窗
 */
// 普通胶卷的取景框也进行一个抽象统一管理，对外提供统一的调用接口
interface FinderViewController {

    fun supportsFocusTip(): Boolean

    fun savePhoto(destDir: File)

    fun updateFrame(frame: Frame)

    fun canTakePhoto(): Boolean

    fun hideFocusView()

    /**
     * Kotlin forbids overrides from redeclaring defaults, so this false and the null below apply
     * to every implementation.
     */
    fun controlTakePicView(isButtonTipShow: Boolean = false)

    fun pauseFocus()

    fun getFinderViewType(): FinderViewType

    fun clearTipState()

    fun showLiveFilter(config: HashMap<String, String>? = null)

    fun supportsFrame(): Boolean

    fun getRenderPhotos(): ArrayList<RenderOrgPhoto>

    fun supportsRotation(): Boolean

    fun animateFocusIn()

    fun savePhotoInfo(file: File, size: Int, rotation: Int): Boolean

    fun onPrepare()

    fun animateFocusOut(animate: Boolean)

    fun resolvePhotoPath(file: File): String

    fun isLiveFilterEnabled(): Boolean

    fun release()

    fun reset()
}
