/*
 * Passed to startDownloadFilm to mark what triggered that download.
 */
package com.pririvia.camera.ovo.api

import androidx.annotation.Keep

@Keep
enum class DownloadOriginType {
    //响应点击下载按钮逻辑
    Click,
    //预先下载逻辑，自动执行
    Auto
}
