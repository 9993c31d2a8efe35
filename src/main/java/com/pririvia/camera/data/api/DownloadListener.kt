package com.pririvia.camera.data.api

import com.pririvia.camera.data.api.bean.Film

/**
 * 视频滤镜下载回调~
 */
interface DownloadListener {
    /**
     * 下载进度
     */
    fun onDownloadProgress(film: Film, progress: Int)

    /**
     * 下载失败
     */
    fun onDownloadFail(film: Film, failMsg: String?)

    /**
     * 下载成功
     */
    fun onDownloadSuccess(film: Film)
}
