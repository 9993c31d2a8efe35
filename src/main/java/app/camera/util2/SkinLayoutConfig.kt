/*
 * Describes the layout resources and animation numbers a skin supplies for film-related layouts.
 * @get:LayoutRes puts the annotation on each getter so lint checks the returned ids.
 */
package app.camera.util2

import androidx.annotation.LayoutRes

interface SkinLayoutConfig {

    @get:LayoutRes
    val fragmentFilmLayout: Int

    @get:LayoutRes
    val filmBoxBackLayout: Int

    @get:LayoutRes
    val filmBoxFrontLayout: Int

    @get:LayoutRes
    val filmBoxInsideLayout: Int


    @get:LayoutRes
    val filmBoxInsideLayout120: Int

    @get:LayoutRes
    val filmBoxListLayout: Int

    val counterPannerInitBias: Float

    val flipAnimationCenterY: Float

    val flipAnimationDegree: Float


}
