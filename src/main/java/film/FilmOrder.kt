/*
 * Rewrites the order value of films and returns them sorted by it, highest first; reorder and
 * FilmOrder.reorder both forward to reorderFilms.
 */
package film

import com.pririvia.camera.data.api.bean.Film

// 胶片优先级计算

/**
 * 最大的order
 */
val MAX_ORDER = 999

/**
 * 重新排序
 */
fun reorder(filmList: List<Film>, pushFilm: Film): List<Film> {
    return reorderFilms(filmList, pushFilm)
}

/**
 * 强制刷新order后再重新排序
 * （第一个足够高，从第一个开始按顺序递减算分）
 */
fun reorderFilms(filmList: List<Film>, pushFilm: Film): List<Film> {
    val upNum = MAX_ORDER//升级数字

    val newFilmList: MutableList<Film> = mutableListOf()
    // Only the list is copied; the Film objects are shared, so the new order values are also seen
    // by the caller.
    newFilmList.addAll(filmList)

    var maxOrder = MAX_ORDER - 1
    if (newFilmList.size > 1) {
        newFilmList.sortByDescending { film: Film -> film.order }
    }
    //重新设置order
    for ((index, film) in newFilmList.withIndex()) {
        // Example: orders 5, 3 (in use) and 0 sort to 5, 3, 0 and become 998, 999, 0, which the
        // second sort turns into 999, 998, 0.
        if ((film.order != 0) || film.isUse) {//order为0且未使用的不处理
            if (film.isUse) {
                // 最高等级
                film.order = upNum
            } else {
                // 从高到低依次排列
                film.order = maxOrder - index
            }
        }
    }
    //最终再排一次
    if (newFilmList.size > 1) {
        newFilmList.sortByDescending { film: Film -> film.order }
    }
    return newFilmList
}

/**
 * 调用方写作 FilmOrder.maxOrder / FilmOrder.reorder
 */
object FilmOrder {
    val maxOrder get() = MAX_ORDER

    fun reorder(filmList: List<Film>, pushFilm: Film): List<Film> = reorderFilms(filmList, pushFilm)
}
