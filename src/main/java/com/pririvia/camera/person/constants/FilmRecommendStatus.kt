/*
 * Lists the film recommendation states: PORTABLE, RECOMMEND and NORMAL.
 */
package com.pririvia.camera.person.constants

enum class FilmRecommendStatus {
    PORTABLE, RECOMMEND, NORMAL;
}
