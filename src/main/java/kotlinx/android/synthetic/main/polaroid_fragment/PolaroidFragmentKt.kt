// What the kotlin-android-extensions plugin generated for layout polaroid_fragment: a view property for each id
// that the code uses, each a findViewById on that id.
@file:JvmName("PolaroidFragmentKt")

package kotlinx.android.synthetic.main.polaroid_fragment

import androidx.fragment.app.Fragment
import com.pririvia.camera.camera.widget.TakePicTipView
import com.pririvia.camera.common.R
import com.yy.android.ofcamerarender.ofcamera.widget.CameraView

/**
 * Reads the same R.id.cameraView as the fragment_polaroid file's cameraView, so within one
 * fragment's view either property finds the same CameraView.
 */
val Fragment.cameraView: CameraView get() = requireView().findViewById(R.id.cameraView)
/**
 * TakePicTipView is an app class; any other class at this id fails the cast.
 */
val Fragment.takePicTipView: TakePicTipView get() = requireView().findViewById(R.id.takePicTipView)
