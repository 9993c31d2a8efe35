// What the kotlin-android-extensions plugin generated for layout sample_activity_sample_pick: a view property for each id
// that the code uses, each a findViewById on that id.
@file:JvmName("SampleActivitySamplePickKt")

package kotlinx.android.synthetic.main.sample_activity_sample_pick

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pririvia.camera.common.R

/**
 * These getters depend on setContentView having set this layout; before that, or without the id,
 * the non-null type makes the read throw.
 */
val Activity.close: ImageView get() = findViewById(R.id.close)
val Activity.confirm: TextView get() = findViewById(R.id.confirm)
/**
 * Typed as plain RecyclerView, unlike person_activity_main's recycler_view on the same receiver
 * type.
 */
val Activity.recycler_view: RecyclerView get() = findViewById(R.id.recycler_view)
val Activity.status_bar_replace: View get() = findViewById(R.id.status_bar_replace)
