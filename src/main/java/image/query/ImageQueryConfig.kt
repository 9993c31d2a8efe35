package image.query

import android.provider.MediaStore

/**
 * 查询图片
 */
object ImageQueryConfig {
    val columns = arrayOf(
        MediaStore.Images.Media._ID,
        MediaStore.Images.Media.DATA,
        MediaStore.Images.Media.DISPLAY_NAME,
        MediaStore.Images.Media.SIZE,
        MediaStore.Images.Media.MIME_TYPE,
        MediaStore.Images.Media.DATE_ADDED
    )

    val mimeTypes = arrayOf(
        "image/jpeg", "image/png", "image/jpg", "image/heic"
    )

    val imageSelection = "(${MediaStore.Images.Media.MIME_TYPE}=? or " +
            "${MediaStore.Images.Media.MIME_TYPE}=? or ${MediaStore.Images.Media.MIME_TYPE}=? " +
            "or ${MediaStore.Images.Media.MIME_TYPE}=? )"

    val imageSelectionWithPath = "(${MediaStore.Images.Media.MIME_TYPE}=? or " +
            "${MediaStore.Images.Media.MIME_TYPE}=? or ${MediaStore.Images.Media.MIME_TYPE}=? " +
            "or ${MediaStore.Images.Media.MIME_TYPE}=? )" +
            " and ${MediaStore.Images.Media.DATA} like '%' || ? || '%'"


    // 路径为空时不附加路径项
    fun getSelectionArgs(customPath: String): Array<String?> {
        // The array holds the four MIME types in order, plus a trailing path slot when customPath is set,
        // so it lines up with imageSelection's four placeholders or imageSelectionWithPath's five.
        val t: Array<String?> = mimeTypes.copyOf(if (customPath.isNotEmpty()) mimeTypes.size + 1 else mimeTypes.size)
        if (customPath.isNotEmpty()) {
            t[t.lastIndex] = customPath
        }
        return t
    }

    /**
     * offset and pageSize are not used; every page gets the same newest-first order by DATE_ADDED.
     */
    fun getSortOrder(offset: Int, pageSize: Int): String {
        return "${MediaStore.Images.Media.DATE_ADDED} DESC" //使用Date_added倒叙查询
    }


}
