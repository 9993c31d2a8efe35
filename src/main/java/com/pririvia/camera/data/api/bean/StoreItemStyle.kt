package com.pririvia.camera.data.api.bean

/**
 * Style of a store item; the code gives no string form for these values.
 */
enum class StoreItemStyle{
    STYLE_VIP, //VIP版
    STYLE_135, //135电影
    STYLE_120, //120电影
    STYLE_IMAX67, //IMAX
    STYLE_KDCHROME, //反转片
    STYLE_XPAN //XPAN
}
