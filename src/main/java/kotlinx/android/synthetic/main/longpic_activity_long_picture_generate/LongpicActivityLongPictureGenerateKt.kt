// What the kotlin-android-extensions plugin generated for layout longpic_activity_long_picture_generate: a view property for each id
// that the code uses, each a findViewById on that id.
@file:JvmName("LongpicActivityLongPictureGenerateKt")

package kotlinx.android.synthetic.main.longpic_activity_long_picture_generate

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import com.pririvia.camera.common.R

/**
 * Activity.findViewById gives null before setContentView or when the id is absent, and the
 * non-null property type turns that into a NullPointerException at the read.
 */
val Activity.back: ImageView get() = findViewById(R.id.back)
val Activity.card: FrameLayout get() = findViewById(R.id.card)
val Activity.loading: FrameLayout get() = findViewById(R.id.loading)
val Activity.loading_pattern: ImageView get() = findViewById(R.id.loading_pattern)
val Activity.print_glow: ImageView get() = findViewById(R.id.print_glow)
/**
 * safe_top is typed as plain View, so only View members are reachable on it without a cast.
 */
val Activity.safe_top: View get() = findViewById(R.id.safe_top)
val Activity.scan: ImageView get() = findViewById(R.id.scan)
/**
 * The back property here and the one in person_activity_main both read R.id.back as an ImageView,
 * so either import finds the same view in a given activity.
 */
val Activity.scroller: ScrollView get() = findViewById(R.id.scroller)
