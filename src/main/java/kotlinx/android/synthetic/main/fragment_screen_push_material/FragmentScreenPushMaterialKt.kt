// What the kotlin-android-extensions plugin generated for layout fragment_screen_push_material: a view property for each id
// that the code uses, each a findViewById on that id.
@file:JvmName("FragmentScreenPushMaterialKt")

package kotlinx.android.synthetic.main.fragment_screen_push_material

import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.pririvia.camera.common.R
import com.yy.pushsvc.widget.PushGalleryIndicator

/**
 * The pictext and video layouts' files also declare Fragment.closeIv, so importing two of them by
 * name makes the reference ambiguous.
 */
val Fragment.closeIv: ImageView get() = requireView().findViewById(R.id.closeIv)
val Fragment.contentVp: ViewPager get() = requireView().findViewById(R.id.contentVp)
/**
 * PushGalleryIndicator is a custom class, and the cast fails unless the layout inflates exactly
 * that type or a subclass.
 */
val Fragment.indicatorView: PushGalleryIndicator get() = requireView().findViewById(R.id.indicatorView)
