/*
 * Lists the film POR states: NORMAL, SEL_USING and SEL_UN_USE.
 */
package com.pririvia.camera.person.constants

enum class FilmPorStatus {
    NORMAL, SEL_USING, SEL_UN_USE;
}
