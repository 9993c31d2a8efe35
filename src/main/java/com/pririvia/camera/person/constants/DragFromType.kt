/*
 * Lists the drag source values: NONE, PAGE and POR.
 */
package com.pririvia.camera.person.constants

enum class DragFromType {
    NONE, PAGE, POR
}
