package app.device

/**
 * 格式化 GPS 坐标为 EXIF 格式
 * @param locationCoordinate 经纬度坐标值（度）
 * @return 格式化的字符串（格式：度/1,分/1,秒/1000）
 */
fun formatGpsCoordinate(locationCoordinate: Double): String {
    // 确保坐标值为正数，符号信息由 GPSLatitudeRef/GPSLongitudeRef 表示
    var coordinate = locationCoordinate
    // The sign is dropped because the Ref tags carry it. For -33.8688: 33 degrees, 52.128 gives 52
    // minutes, and 0.128 * 60000 gives about 7680/1000.
    if (coordinate <= 0) {
        coordinate = -coordinate
    }

    // 度：整数部分
    val degrees = coordinate.toInt()
    // 分：(小数部分 * 60)
    val minutes = ((coordinate % 1) * 60).toInt()
    // 秒：((分的小数部分 * 60) * 1000) 保留三位小数精度
    val seconds = ((coordinate % 1 * 60 % 1) * 60000).toInt()

    // EXIF GPS 格式：度/1,分/1,秒/1000 表示法
    return "$degrees/1,$minutes/1,$seconds/1000"
}
