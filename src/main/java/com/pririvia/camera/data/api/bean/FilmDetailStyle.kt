package com.pririvia.camera.data.api.bean

/**
 * @description 胶片-详情页样式
 */
enum class FilmDetailStyle {
    /**
     * Each constant stands for one detail-page style.
     */
    STYLE_DEFAULT,      // 默认paper
    STYLE_2019XMAS135,  // 圣诞样式
    STYLE_2020NY120,    // 新年样式
    STYLE_KDCHROME      // KDCHROME
}
