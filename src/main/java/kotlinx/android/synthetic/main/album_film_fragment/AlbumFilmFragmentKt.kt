// What the kotlin-android-extensions plugin generated for layout album_film_fragment: a view property for each id
// that the code uses, each a findViewById on that id.
@file:JvmName("AlbumFilmFragmentKt")

package kotlinx.android.synthetic.main.album_film_fragment

import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.pririvia.camera.common.R

/**
 * requireView throws IllegalStateException outside the fragment's view lifetime, and a missing id
 * makes the non-null property type throw NullPointerException.
 */
val Fragment.background: ImageView get() = requireView().findViewById(R.id.background)
/**
 * Typed as the plain RecyclerView class, so a layout that uses a subclass at this id still casts
 * without error.
 */
val Fragment.recycler_view: RecyclerView get() = requireView().findViewById(R.id.recycler_view)
