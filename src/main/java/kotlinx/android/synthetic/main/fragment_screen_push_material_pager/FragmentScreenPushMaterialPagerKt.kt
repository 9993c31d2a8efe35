// What the kotlin-android-extensions plugin generated for layout fragment_screen_push_material_pager: a view property for each id
// that the code uses, each a findViewById on that id.
@file:JvmName("FragmentScreenPushMaterialPagerKt")

package kotlinx.android.synthetic.main.fragment_screen_push_material_pager

import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.pririvia.camera.common.R

/**
 * The video pager file declares these same five names on Fragment with the same types and ids, so
 * switching between the two imports changes nothing about which view is found.
 */
val Fragment.cardView: CardView get() = requireView().findViewById(R.id.cardView)
val Fragment.coverIv: ImageView get() = requireView().findViewById(R.id.coverIv)
/**
 * makeBtn is declared a TextView, so only TextView members are reachable on it without a further
 * cast.
 */
val Fragment.makeBtn: TextView get() = requireView().findViewById(R.id.makeBtn)
val Fragment.subTitleTv: TextView get() = requireView().findViewById(R.id.subTitleTv)
val Fragment.titleTv: TextView get() = requireView().findViewById(R.id.titleTv)
