/*
 * Maps a server film item onto the local Film model and removes a film's local effect directory.
 * createFilmFromRspDto either updates a given Film in place or creates a new one, and it replaces
 * each missing DTO field with 0, 0f, an empty string or a new empty list. delOldOfDir finds the
 * directory through the film's tip.
 */
package com.pririvia.camera.netcenter.api

import com.pririvia.camera.data.api.FilmZipManager
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.netcenter.api.bean.FilmInfoRspItem
import java.io.File

//创建胶卷并加载服务器返回的数据
fun createFilmFromRspDto(filmDto: FilmInfoRspItem, originFilm: Film? = null): Film {
    // id and tip are used only when no originFilm is given. An existing Film keeps its own id and
    // tip, and that same instance is mutated and returned.
    val id = filmDto.id ?: 0
    val filmTip = filmDto.tip ?: ""
    return (originFilm ?: Film(id, filmTip, "")).apply {
        name = filmDto.name ?: ""
        price = filmDto.price ?: 0f
        number = filmDto.number ?: 0
        material = filmDto.material ?: ""
        ISO = filmDto.ISO ?: ""
        color = filmDto.color ?: ""
        colorTpt = filmDto.colorTpt ?: ""
        picture = filmDto.picture ?: ""

        vendor = filmDto.vendor ?: ""
        place = filmDto.place ?: ""
        year = filmDto.year ?: ""
        desc = filmDto.desc ?: ""
        previewImage = filmDto.previewImage ?: arrayListOf()
        animatic = filmDto.animatic ?: arrayListOf()
        cover2d = filmDto.cover2d ?: arrayListOf()
        cover = filmDto.cover ?: arrayListOf()
        theme = filmDto.theme ?: arrayListOf()
        topPoster = filmDto.topPoster ?: arrayListOf()
        scene = filmDto.scene ?: arrayListOf()
        special = filmDto.special ?: ""
        filmNegativeType = filmDto.filmNegativeType ?: 0
        filmBaseType = filmDto.filmBaseType ?: 0
        isPurchase = filmDto.isPurchase ?: 0
        doubleSize = filmDto.doubleSize ?: 0
        // A null effect or videoFilter clears both its URL and its MD5 together.
        ofZipUrl = filmDto.effect?.zipUrl ?: ""
        ofZipMd5 = filmDto.effect?.md5 ?: ""
        videoFilterZipUrl = filmDto.videoFilter?.filterUrl ?: ""
        videoFilterMd5 = filmDto.videoFilter?.filterMd5 ?: ""
        importVideo = filmDto.importVideo ?: 0
    }
}

//删除胶卷的本地效果文件夹
fun delOldOfDir(film: Film): Unit {
    delOldOfDir(film.tip)
}

//删除胶卷的本地效果文件夹
fun delOldOfDir(tip: String): Unit {
    // A missing directory is skipped, and the result of deleteRecursively is ignored.
    File(FilmZipManager.localFilmOfDir(tip)).apply {
        if (this.exists()) {
            deleteRecursively()
        }
    }
}
