package com.pririvia.camera.data.api.bean

//胶卷有照片
data class FilmPhotoBean
(
    var film: Film?,     //胶卷

    var photos: List<Photo>? //保存的照片
    )
