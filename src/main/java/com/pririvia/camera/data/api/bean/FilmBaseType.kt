/*
 * Integer codes for a film's base category, read from the filmBaseType field.
 */
package com.pririvia.camera.data.api.bean

object FilmBaseType {
       //胶卷基本分类    0彩色负片/1黑白负片/2彩色正片/3彩色负片120/4彩色正片120
       const val TYPE_COLOR_NEGATIVE          = 0
       const val TYPE_BLACK_NEGATIVE          = 1
       const val TYPE_COLOR_POSITIVE          = 2
       const val TYPE_COLOR_NEGATIVE_120      = 3
       const val TYPE_COLOR_POSITIVE_120      = 4
}
