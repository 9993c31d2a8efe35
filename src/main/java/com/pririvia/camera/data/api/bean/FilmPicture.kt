/*
 * Enumerates the picture formats that IFilmPicture.pictureFormat derives from a film's picture
 * string.
 */
package com.pririvia.camera.data.api.bean

enum class FilmPicture {
    VIP,
    PIC_135,
    PIC_120,
    PIC_IMAX67,
    PIC_2019XMAS135,
    PIC_2020NY120,
    PIC_CENTURIA,
    PIC_DE_200,
    PIC_KDCHROME,
    PIC_XPAN
}
