/*
 * Maps a Film to a FinderViewType: special-film flags are checked first, and only when none is set
 * does the picture format decide.
 */
package app.camera.finder

import com.pririvia.camera.camera.finderView.FinderViewType
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.FilmPicture

fun Film.resolveFinderViewType(): FinderViewType = mapSpecialFilm() ?: mapPictureFormat()

/**
 * PIC_2020NY120 and PIC_120 share PIC120; any unlisted format falls to NORMAL.
 */
fun Film.mapPictureFormat(): FinderViewType = when (this.pictureFormat) {
    FilmPicture.PIC_CENTURIA -> FinderViewType.HALF
    FilmPicture.PIC_DE_200 -> FinderViewType.DE200
    FilmPicture.PIC_IMAX67 -> FinderViewType.IMAX67
    FilmPicture.PIC_2020NY120,
    FilmPicture.PIC_120 -> FinderViewType.PIC120
    FilmPicture.PIC_XPAN -> FinderViewType.XPAN
    else -> FinderViewType.NORMAL
}

/**
 * Flags are tested in order, so a film with several set gets the first match; for example, a film
 * that is both TSE50 and Polaroid maps to TSE50.
 */
fun Film.mapSpecialFilm(): FinderViewType? = when {
    this.isTse50Film -> FinderViewType.TSE50
    this.isUnicolor125 -> FinderViewType.UNICOLOR125
    this.isXMas2019 -> FinderViewType.XMAS2019
    this.isPrism100 -> FinderViewType.PRISM100
    this.isPolaroidFilm -> FinderViewType.POLAROID
    this.isTearFilm -> FinderViewType.TEAR
    else -> null
}
