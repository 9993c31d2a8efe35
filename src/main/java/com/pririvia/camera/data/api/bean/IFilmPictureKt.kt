/*
 * Treats a film as bordered only when shareTemplateType equals 1; Java callers see it under the
 * class name IFilmPictureKt.
 */
@file:JvmName("IFilmPictureKt")

package com.pririvia.camera.data.api.bean

fun Film.withBorder(): Boolean = shareTemplateType == 1
