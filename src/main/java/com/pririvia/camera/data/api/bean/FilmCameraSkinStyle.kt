package com.pririvia.camera.data.api.bean

/**
 * @description 胶片-相机皮肤样式
 */
enum class FilmCameraSkinStyle {
    /**
     * Each constant stands for one camera skin; it gives no reference to a film, so the link
     * between a film and its skin lives outside this file.
     */
    STYLE_DEFAULT,      // 默认paper
    STYLE_2019XMAS135,  // 圣诞皮肤
    STYLE_2020NY120,    // 新年皮肤
    STYLE_120SPAN,      // 120皮肤
    STYLE_PORTRA160VC,  // PortraA160VC
    STYLE_XPAN,         // xpan
    STYLE_TSE50,        // TSE50
    STYLE_RDP3,         // RDP 3
    STYLE_IFDELTA100,   // Ifdelta100
    STYLE_CENTURIA100,  // Centuria100
    STYLE_IMAX_5207,    // IMAX 5207
    STYLE_PRISM100      // Prism100
}
