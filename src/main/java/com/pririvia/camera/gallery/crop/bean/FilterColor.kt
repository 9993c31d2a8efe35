package com.pririvia.camera.gallery.crop.bean

/**
 * ***********************************************
 * Description: 滤镜-色彩 data model
 * 0：红色 1:黄色 2:绿色 3:蓝色
 * ***********************************************
 */

enum class FilterColor(val ofColorTag: String, val colorName:String) {
    /**
     * ofColorTag is the value stored as params["colorType"].
     */
    RED("0","Red"),
    YELLOW("1","Yellow"),
    GREEN("2","Green"),
    BLUE("3","Blue")

}
