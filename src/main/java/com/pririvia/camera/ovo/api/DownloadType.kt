package com.pririvia.camera.ovo.api

import androidx.annotation.Keep

/**
 * Keep preserves the constant names that getDownloadStatus reports.
 */
@Keep
enum class DownloadType {
    //需要去下载
    NEED_DOWNLOAD,
    //处于下载中
    DOWNLOADING,
    //已经下载完成
    HAD_DONE,
    //没有资源
    NONE,
}
