/*
 * Lists the asset paths of .svga animation files, one constant per file, with the relative asset
 * location held in path.
 */
package com.pririvia.camera.common.api.bean

/**
 * 解压缩SVGA
 */
enum class UnpackSVGA(val path: String) {
    COMMON("svga/unpack.svga"),
    NEW_YEAR_2020("svga/unpack_new_year_2020.svga"),
    KDCHROME("svga/unpack_kdchrome.svga"),
    PORTRA160NC("svga/unpack_portra160nc.svga"),
    RDP3("svga/unpack_rdp3.svga"),
    IFDelta100("svga/unpack_if_delta.svga"),
    ERA2021("svga/unpack_era2021.svga"),
    IMAX5207("svga/unpack_imax5207.svga"),
    PORTRA160VC("svga/unpack_portra160vc.svga"),
}
