/*
 * Phone verification kinds, each mapped to an integer code from 1 to 3.
 */
package com.pririvia.camera.person.constants

enum class VerifyPhoneType(val type: Int) {
    BIND(1), UNBIND(2), CHANGE(3);
}
