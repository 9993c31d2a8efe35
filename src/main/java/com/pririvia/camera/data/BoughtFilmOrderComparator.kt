/*
 * Orders films by descending order value, so higher orders sort first; equal values compare as 0.
 */
package com.pririvia.camera.data

import com.pririvia.camera.data.api.bean.Film

internal class BoughtFilmOrderComparator : Comparator<Film> {
    override fun compare(
        o1: Film,
        o2: Film
    ): Int {
        val order1 = o1.order
        val order2 = o2.order
        return compareValues(order2, order1)
    }
}
