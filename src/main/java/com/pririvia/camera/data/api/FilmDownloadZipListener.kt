/*
 * Receives FilmZipManager's per-film results: download success or failure, then unzip success or
 * failure. A film already unpacked or cached as a zip skips the download callbacks.
 */
package com.pririvia.camera.data.api

import com.pririvia.camera.data.api.bean.Film

interface FilmDownloadZipListener {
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

    /**
     * 解压成功
     */
    fun onUnZipSuccess(film: Film)

    /**
     * 解压失败
     */
    fun onUnZipFail(film: Film, failMsg: String?)
}
