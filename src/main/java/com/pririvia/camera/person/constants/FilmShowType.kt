/*
 * Film display scope; each constant carries its lowercase string value.
 */
package com.pririvia.camera.person.constants

enum class FilmShowType(val value: String) {
    MYSELF("myself"), ALL("all");
}
