/*
 * Lists four film shelf states: NORMAL plus three SEL_ pay and POR combinations.
 */
package com.pririvia.camera.person.constants

enum class FilmShelfStatus {
    NORMAL, SEL_PAY_POR, SEL_PAY_NO_POR, SEL_NO_PAY;
}
