/*
 * When invoked, launches the fragment's real film selection in its lifecycle scope. A null photo
 * bean ends that coroutine without selecting anything.
 */
package com.pririvia.camera.camera.ui

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.pririvia.camera.data.api.bean.FilmPhotoBean
import kotlinx.coroutines.launch

class FilmSelectedResult(
    private val fragment: FilmBoxFragment,
    private val bean: FilmPhotoBean?,
    private val view: View
) : Function0<Unit> {

    override fun invoke() {
        fragment.lifecycleScope.launch {
            fragment.realFilmSelected(bean ?: return@launch, view)
        }
    }
}
