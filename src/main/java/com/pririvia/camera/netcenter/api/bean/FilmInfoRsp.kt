/*
 * Deserializes as a plain list of FilmInfoRspItem entries.
 */
package com.pririvia.camera.netcenter.api.bean

class FilmInfoRsp : ArrayList<FilmInfoRspItem>()
