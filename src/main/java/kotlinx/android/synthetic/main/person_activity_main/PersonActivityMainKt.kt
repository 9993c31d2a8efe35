// What the kotlin-android-extensions plugin generated for layout person_activity_main: a view property for each id
// that the code uses, each a findViewById on that id.
@file:JvmName("PersonActivityMainKt")

package kotlinx.android.synthetic.main.person_activity_main

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.pririvia.camera.common.R
import com.pririvia.camera.person.widget.AlphaAnimView
import com.pririvia.camera.person.widget.DragView
import com.pririvia.camera.person.widget.LongTouchRecycleView

/**
 * back and recycler_view are also declared on Activity by other files, so importing two of them by
 * name is ambiguous; here recycler_view has the LongTouchRecycleView type, while the sample-pick
 * file types it as RecyclerView.
 */
val Activity.back: ImageView get() = findViewById(R.id.back)
/**
 * DragView, AlphaAnimView and LongTouchRecycleView are app classes, and a layout that inflates
 * another class at these ids makes the read throw ClassCastException.
 */
val Activity.drag_view: DragView get() = findViewById(R.id.drag_view)
val Activity.film_type_tip: TextView get() = findViewById(R.id.film_type_tip)
val Activity.recycler_view: LongTouchRecycleView get() = findViewById(R.id.recycler_view)
val Activity.restore: TextView get() = findViewById(R.id.restore)
/**
 * status_bar and safe_layer are plain View, so only View members are reachable on them without a
 * cast.
 */
val Activity.safe_layer: View get() = findViewById(R.id.safe_layer)
val Activity.status_bar: View get() = findViewById(R.id.status_bar)
val Activity.top_bar: AlphaAnimView get() = findViewById(R.id.top_bar)
val Activity.top_bar_title: TextView get() = findViewById(R.id.top_bar_title)
val Activity.top_bar_wrapper: FrameLayout get() = findViewById(R.id.top_bar_wrapper)
val Activity.top_film_type: AlphaAnimView get() = findViewById(R.id.top_film_type)
