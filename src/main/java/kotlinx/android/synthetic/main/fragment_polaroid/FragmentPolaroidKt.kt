// What the kotlin-android-extensions plugin generated for layout polaroid_fragment: a view property for each id
// that the code uses, each a findViewById on that id.
@file:JvmName("FragmentPolaroidKt")

package kotlinx.android.synthetic.main.fragment_polaroid

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.pririvia.camera.camera.widget.PolaroidWheel
import com.pririvia.camera.common.R
import com.pririvia.camera.common.widget.CameraFocusAnimatorView
import com.yy.android.ofcamerarender.ofcamera.widget.CameraView

/**
 * Each getter calls requireView, so reading any of these before onCreateView has returned or after
 * onDestroyView throws IllegalStateException instead of giving null.
 */
val Fragment.cameraFlashIv: ImageView get() = requireView().findViewById(R.id.cameraFlashIv)
/**
 * The declared type is an unchecked cast; if the layout's view at this id is of another class, the
 * read fails with ClassCastException.
 */
val Fragment.cameraFocusView: CameraFocusAnimatorView get() = requireView().findViewById(R.id.cameraFocusView)
val Fragment.cameraSwitchIv: ImageView get() = requireView().findViewById(R.id.cameraSwitchIv)
val Fragment.camera_cover_container: FrameLayout get() = requireView().findViewById(R.id.camera_cover_container)
val Fragment.camera_wheel: PolaroidWheel get() = requireView().findViewById(R.id.camera_wheel)
/**
 * camera_xpan_zoom and camera_zoom are each a FrameLayout paired with its own TextView below; the
 * four are separate ids, so updating one pair leaves the other alone.
 */
val Fragment.camera_xpan_zoom: FrameLayout get() = requireView().findViewById(R.id.camera_xpan_zoom)
val Fragment.camera_xpan_zoom_txt: TextView get() = requireView().findViewById(R.id.camera_xpan_zoom_txt)
val Fragment.camera_zoom: FrameLayout get() = requireView().findViewById(R.id.camera_zoom)
val Fragment.camera_zoom_txt: TextView get() = requireView().findViewById(R.id.camera_zoom_txt)
/**
 * clPicOutContainer and viewfinder_cover are ConstraintLayouts, so code that sets their children's
 * LayoutParams has to use ConstraintLayout.LayoutParams.
 */
val Fragment.clPicOutContainer: ConstraintLayout get() = requireView().findViewById(R.id.clPicOutContainer)
/**
 * Typed TextView although the name ends in Iv; the cast follows the declared type, not the name.
 */
val Fragment.dataIsoValueIv: TextView get() = requireView().findViewById(R.id.dataIsoValueIv)
val Fragment.frameIv: ImageView get() = requireView().findViewById(R.id.frameIv)
val Fragment.ivBgControl: ImageView get() = requireView().findViewById(R.id.ivBgControl)
val Fragment.ivCameraControlMask: ImageView get() = requireView().findViewById(R.id.ivCameraControlMask)
val Fragment.ivFlashEffect: ImageView get() = requireView().findViewById(R.id.ivFlashEffect)
val Fragment.ivFlashState: ImageView get() = requireView().findViewById(R.id.ivFlashState)
/**
 * ivPicOut and ivPicOutAnim, like mGalleryImg and mGalleryImgAnim below, are distinct views, so
 * setting the image on one does not set it on the other.
 */
val Fragment.ivPicOut: ImageView get() = requireView().findViewById(R.id.ivPicOut)
val Fragment.ivPicOutAnim: ImageView get() = requireView().findViewById(R.id.ivPicOutAnim)
val Fragment.ivRainbowPic: ImageView get() = requireView().findViewById(R.id.ivRainbowPic)
val Fragment.ivRightBottomDes: ImageView get() = requireView().findViewById(R.id.ivRightBottomDes)
val Fragment.ivRightTopDes: ImageView get() = requireView().findViewById(R.id.ivRightTopDes)
val Fragment.ivSettings: ImageView get() = requireView().findViewById(R.id.ivSettings)
val Fragment.ivStore: ImageView get() = requireView().findViewById(R.id.ivStore)
val Fragment.ivTakePic: ImageView get() = requireView().findViewById(R.id.ivTakePic)
/**
 * Each property name is the id exactly as written, which is why camelCase, m-prefixes and
 * snake_case are mixed here.
 */
val Fragment.mAlbumContainer: FrameLayout get() = requireView().findViewById(R.id.mAlbumContainer)
val Fragment.mAlbumCover: ImageView get() = requireView().findViewById(R.id.mAlbumCover)
val Fragment.mGalleryImg: ImageView get() = requireView().findViewById(R.id.mGalleryImg)
val Fragment.mGalleryImgAnim: ImageView get() = requireView().findViewById(R.id.mGalleryImgAnim)
val Fragment.mGalleryLoading: ImageView get() = requireView().findViewById(R.id.mGalleryLoading)
val Fragment.switch_iv: ImageView get() = requireView().findViewById(R.id.switch_iv)
val Fragment.tvIso: TextView get() = requireView().findViewById(R.id.tvIso)
/**
 * The polaroid_fragment package also declares a Fragment.cameraView, so a file that imports both
 * by name gets an ambiguous reference.
 */
val Fragment.cameraView: CameraView get() = requireView().findViewById(R.id.cameraView)
val Fragment.viewfinder_cover: ConstraintLayout get() = requireView().findViewById(R.id.viewfinder_cover)
