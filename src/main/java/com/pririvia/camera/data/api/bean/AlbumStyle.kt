package com.pririvia.camera.data.api.bean

/**
 * Description: 相册样式
 */
enum class AlbumStyle {
    /**
     * Only the 135 format has both bordered and borderless entries.
     */
    STYLE_135,//135样式(无边框)
    STYLE_135_BORDER,//135样式(有边框)
    STYLE_120,//120样式
    STYLE_IMAX67,// IMAX67 样式
    STYLE_KDCHROME,// 数码苏打 样式
    STYLE_XPAN//XPAN 样式
}
