/*
 * Groups three constant string keys, each with a distinct value.
 */
package app.ext.keys

object ExtraKeys {
    const val filmTip = "ext_film_tip"

    const val images = "ext_imgs"

    const val styles = "ext_styles"
}
