/*
 * Lists five portable control actions: ADD, DELETE, NONE, INIT and INSERT.
 */
package com.pririvia.camera.person.constants

enum class PortableControl {
    ADD, DELETE, NONE, INIT, INSERT;
}
