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
            " and ${MediaStore.Images.Media.DATA} like '%?%'"


    // 路径为空时最后一项保持为 null
    fun getSelectionArgs(customPath: String): Array<String?> {
        // The array holds the four MIME types in order plus one trailing slot, so it lines up with
        // imageSelection's four placeholders and the path placeholder in imageSelectionWithPath.
        val t: Array<String?> = mimeTypes.copyOf(mimeTypes.size + 1)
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
