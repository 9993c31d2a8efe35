/*
 * Pairs a photo with the film it may belong to, for display and selection in a list. It exposes
 * the film name, the shooting time reduced to month and day, and the online URL. Each of these
 * falls back to an empty string when the data is missing or cannot be parsed. isSelected is
 * mutable state that the caller toggles.
 */
package film.item

import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.Photo
import java.text.SimpleDateFormat

class FilmPhoto(film: Film?, photo: Photo) {
    val film: Film? = film
    val photo: Photo

    /**
     * Selection state is kept on the item itself, not on the Photo.
     */
    var isSelected = false

    /**
     * 获取照片的胶卷名
     */
    val filmName: String
        get() = if (film != null) {
            // A null film or a null name both give an empty string.
            film!!.name ?: ""
        } else ""

    /**
     * 将照片的拍摄时间由 yyyy:MM:dd HH:mm:ss 格式化为 MMdd
     */
    val formattedDate: String
        get() {
            var ret = ""

            // An empty time skips parsing and returns an empty string.
            if (photo.time != "") {
                try {
                    // New formatters are built on each access, so no SimpleDateFormat is shared
                    // between threads.
                    val toSdf: SimpleDateFormat = SimpleDateFormat()
                    toSdf.applyPattern("MMdd")
                    val fromSdf: SimpleDateFormat = SimpleDateFormat()
                    fromSdf.applyPattern("yyyy:MM:dd HH:mm:ss")
                    // Only the month and day digits remain: a time whose month is 05 and day is 17
                    // yields "0517".
                    ret = toSdf.format(fromSdf.parse(photo.time))
                } catch (e: Exception) {
                    // A parse failure is only logged, and the result stays empty.
                    LogUtils.d("日期解析错误，$e")
                    ret = ""
                }
            }
            return ret
        }

    /**
     * 获取照片的在线url
     */
    val photoUrl: String
        get() = photo.effect ?: ""

    override fun toString(): String {
        return "filmName: $filmName index: $formattedDate photoUrl:$photoUrl isSelect: $isSelected"
    }

    init {
        this.photo = photo
    }
}
