// What the kotlin-android-extensions plugin generated for layout fragment_screen_push_pictext: a view property for each id
// that the code uses, each a findViewById on that id.
@file:JvmName("FragmentScreenPushPictextKt")

package kotlinx.android.synthetic.main.fragment_screen_push_pictext

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.pririvia.camera.common.R

val Fragment.closeIv: ImageView get() = requireView().findViewById(R.id.closeIv)
val Fragment.coverIv: ImageView get() = requireView().findViewById(R.id.coverIv)
/**
 * This is the layout's FrameLayout with the id rootView, found inside the fragment's view; it is
 * not View.getRootView, whose name it shares.
 */
val Fragment.rootView: FrameLayout get() = requireView().findViewById(R.id.rootView)
/**
 * subTitleTv, titleTv and coverIv share names and types with the pager layouts' properties, but
 * this package's import decides which declaration is used.
 */
val Fragment.subTitleTv: TextView get() = requireView().findViewById(R.id.subTitleTv)
val Fragment.titleTv: TextView get() = requireView().findViewById(R.id.titleTv)
