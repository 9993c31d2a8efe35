/*
 * Derives a film's display, camera, crop and animation settings from its picture string, tip and
 * negative type. pictureFormat maps the picture string to a FilmPicture case, and most other
 * properties branch on that case, some also on tip. Every value is recomputed on each access, and
 * nothing is stored beyond the members the implementer supplies. The boolean flags compare tip to
 * fixed strings or delegate to FilmUtil.
 */
package com.pririvia.camera.data.api.bean

import com.pririvia.camera.common.api.bean.UnpackSVGA
import com.pririvia.camera.data.api.FilmUtil

interface IFilmPicture {
    var picture: String

    var material: String

    var filmNegativeType: Int

    val tip: String


    /**
     * Matching is exact and case-sensitive, and any unlisted string falls back to PIC_135; for
     * example, "135" and "slides 135" both give PIC_135.
     */
    val pictureFormat: FilmPicture
        get() = when (picture) {
            "vip" -> FilmPicture.VIP
            "120" -> FilmPicture.PIC_120
            "120 imax67" -> FilmPicture.PIC_IMAX67
            "135 Half" -> FilmPicture.PIC_CENTURIA
            "Double Exposure 135" -> FilmPicture.PIC_DE_200
            "slides135" -> FilmPicture.PIC_KDCHROME
            "xpan" -> FilmPicture.PIC_XPAN
            "2020NY 120" -> FilmPicture.PIC_2020NY120
            "2019XMAS 135" -> FilmPicture.PIC_2019XMAS135
            else -> FilmPicture.PIC_135
        }

    /**
     * IMAX67 is grouped with the 120 formats here, although albumStyle gives it a style of its
     * own.
     */
    val allAlbumStyle: AllAlbumStyle
        get() = when (pictureFormat) {
            FilmPicture.PIC_120,
            FilmPicture.PIC_IMAX67,
            FilmPicture.PIC_2020NY120 -> AllAlbumStyle.STYLE_120
            else -> AllAlbumStyle.STYLE_135
        }

    /**
     * The 135-like formats (PIC_135, VIP, CENTURIA, DE_200 and 2019XMAS135) land in the else
     * branch. There, a filmNegativeType of 1 picks the bordered style, and any other value, such
     * as 0 or 2, gives STYLE_135.
     */
    val albumStyle: AlbumStyle
        get() = when (pictureFormat) {
            FilmPicture.PIC_120,
            FilmPicture.PIC_2020NY120 -> AlbumStyle.STYLE_120
            FilmPicture.PIC_IMAX67 -> AlbumStyle.STYLE_IMAX67
            FilmPicture.PIC_KDCHROME -> AlbumStyle.STYLE_KDCHROME
            FilmPicture.PIC_XPAN -> AlbumStyle.STYLE_XPAN
            else -> {
                if (filmNegativeType == 1) AlbumStyle.STYLE_135_BORDER
                else AlbumStyle.STYLE_135
            }
        }

    /**
     * VIP gets its own store style here, while in albumStyle it falls through to the 135 branch.
     */
    val storeStyle: StoreItemStyle
        get() = when (pictureFormat) {
            FilmPicture.PIC_120,
            FilmPicture.PIC_2020NY120 -> StoreItemStyle.STYLE_120
            FilmPicture.PIC_IMAX67 -> StoreItemStyle.STYLE_IMAX67
            FilmPicture.PIC_KDCHROME -> StoreItemStyle.STYLE_KDCHROME
            FilmPicture.PIC_XPAN -> StoreItemStyle.STYLE_XPAN
            FilmPicture.VIP -> StoreItemStyle.STYLE_VIP
            else -> StoreItemStyle.STYLE_135
        }

    val cameraBoxInsideStyle: CameraBoxInsideStyle
        get() = when (pictureFormat) {
            FilmPicture.PIC_120, FilmPicture.PIC_2020NY120,
            FilmPicture.PIC_IMAX67,
            -> CameraBoxInsideStyle.STYLE_120
            else -> CameraBoxInsideStyle.STYLE_135
        }

    /**
     * Centuria gets a 4:3 viewfinder, yet cropRatio sends it to 2:3; IMAX67 shows 1:1 here but
     * crops at 6:7.
     */
    val cameraViewfinderRatio: CameraViewfinderRatio
        get() = when (pictureFormat) {
            FilmPicture.PIC_2020NY120,
            FilmPicture.PIC_120,
            FilmPicture.PIC_IMAX67,
            -> CameraViewfinderRatio.RATIO_1_1
            FilmPicture.PIC_XPAN -> CameraViewfinderRatio.RATIO_6_17
            FilmPicture.PIC_CENTURIA -> CameraViewfinderRatio.RATIO_4_3
            else -> CameraViewfinderRatio.RATIO_2_3
        }

    /**
     * This is keyed on tip rather than on format, so only these two exact tips give CROP_MORE.
     */
    val cropNumberOfSelect: CropNumberOfSelect
        get() = when (tip) {
            "fimoCenturia100", "fimoDE200" -> CropNumberOfSelect.CROP_MORE
            else -> CropNumberOfSelect.CROP_ONE
        }

    val cropRatio: CropRatio
        get() = when (pictureFormat) {
            FilmPicture.PIC_120,
            FilmPicture.PIC_2020NY120,
            -> CropRatio.RATIO_1_1
            FilmPicture.PIC_XPAN -> CropRatio.RATIO_6_17
            FilmPicture.PIC_IMAX67 -> CropRatio.RATIO_6_7
            else -> CropRatio.RATIO_2_3
        }

    /**
     * Tip checks are nested inside the format branches, so a tip's skin applies only under the
     * matching format. For example, fimoTSE50 gives STYLE_TSE50 only when its picture falls into
     * the else branch, and fimoRDP3 with picture "135" gives STYLE_DEFAULT.
     */
    val cameraSkin: FilmCameraSkinStyle
        get() = when (pictureFormat) {
            FilmPicture.PIC_120 -> when (tip) {
                "fimoRDP3" -> FilmCameraSkinStyle.STYLE_RDP3
                "fimoIFDelta100" -> FilmCameraSkinStyle.STYLE_IFDELTA100
                "fimoPortra160VC" -> FilmCameraSkinStyle.STYLE_PORTRA160VC
                else -> FilmCameraSkinStyle.STYLE_120SPAN
            }
            FilmPicture.PIC_2020NY120 -> FilmCameraSkinStyle.STYLE_2020NY120
            FilmPicture.PIC_IMAX67 -> FilmCameraSkinStyle.STYLE_IMAX_5207
            FilmPicture.PIC_XPAN -> FilmCameraSkinStyle.STYLE_XPAN
            FilmPicture.PIC_CENTURIA -> FilmCameraSkinStyle.STYLE_CENTURIA100
            FilmPicture.PIC_2019XMAS135 -> FilmCameraSkinStyle.STYLE_2019XMAS135
            else -> when (tip) {
                "fimoTSE50" -> FilmCameraSkinStyle.STYLE_TSE50
                "fimoPrism100" -> FilmCameraSkinStyle.STYLE_PRISM100
                else -> FilmCameraSkinStyle.STYLE_DEFAULT
            }
        }

    val filmDetailStyle: FilmDetailStyle
        get() = when (pictureFormat) {
            FilmPicture.PIC_2020NY120 -> FilmDetailStyle.STYLE_2020NY120
            FilmPicture.PIC_KDCHROME -> FilmDetailStyle.STYLE_KDCHROME
            FilmPicture.PIC_2019XMAS135 -> FilmDetailStyle.STYLE_2019XMAS135
            else -> FilmDetailStyle.STYLE_DEFAULT
        }


    /**
     * The format is checked before the tip. For example, fimoNewYear2021 with picture "2020NY 120"
     * gives NEW_YEAR_2020, not ERA2021. fimoPortra160NC has its own animation here but no skin in
     * cameraSkin, where it gets STYLE_120SPAN.
     */
    val unpackSVGA: UnpackSVGA
        get() = when (pictureFormat) {
            FilmPicture.PIC_2020NY120 ->
                UnpackSVGA.NEW_YEAR_2020

            FilmPicture.PIC_120 -> when (tip) {
                "fimoRDP3" -> UnpackSVGA.RDP3
                "fimoIFDelta100" -> UnpackSVGA.IFDelta100
                "fimoPortra160NC" -> UnpackSVGA.PORTRA160NC
                "fimoPortra160VC" -> UnpackSVGA.PORTRA160VC
                else -> UnpackSVGA.COMMON
            }

            FilmPicture.PIC_IMAX67 ->
                UnpackSVGA.IMAX5207

            FilmPicture.PIC_KDCHROME ->
                UnpackSVGA.KDCHROME

            else -> when (tip) {
                "fimoNewYear2021" ->
                    UnpackSVGA.ERA2021
                else -> UnpackSVGA.COMMON
            }
        }

    /**
     * 是否是正片
     */
    val isPositive: Boolean
        get() = material == "Positive" || material == "正片"

    /**
     * Delegates to FilmUtil.isTear with tip and ignores the picture format.
     */
    val isTearFilm: Boolean get() = FilmUtil.isTear(tip)

    /**
     * These tip flags use exact, case-sensitive comparison and are independent of pictureFormat.
     */
    val isDE200: Boolean get() = tip == "fimoDE200"

    val isCenturia100: Boolean get() = tip == "fimoCenturia100"

    /**
     * This is true for both the 2020 and the 2021 new-year tips.
     */
    val isNY2020: Boolean get() = tip == "fimoNewYear2020" || tip == "fimoNewYear2021"

    val isXMas2019: Boolean get() = tip == "fimoXMAS25T"

    val isUnicolor125: Boolean get() = tip == "fimoUnicolor125"

    val isBeauty400: Boolean get() = tip == "fimoBeauty400"

    /**
     * Exactly three tips count as free at all times.
     */
    val isFreeAllTime: Boolean get() = tip == "fimoEK80" || tip == "fimoBusiness400" || tip == "fimoLMColor100"

    val isTse50Film: Boolean get() = tip == "fimoTSE50"

    val isPrism100: Boolean get() = tip == "fimoPrism100"

    val isIFDelta100Film: Boolean get() = tip == "fimoIFDelta100"

    /**
     * Delegates to FilmUtil.isPolaroid with tip.
     */
    val isPolaroidFilm: Boolean get() = FilmUtil.isPolaroid(tip)
}
