/*
 * SPUtils store name and keys written when a video filter download starts.
 */
package com.pririvia.camera.data.api

const val SP_FILTER_NAME_DOWNLOAD = "videoFilterDownload"
const val SP_FILTER_LAST_DOWNLOAD_TIP = "filterLastDownloadTip"
const val SP_FILTER_LAST_DOWNLOAD_IS_SUCCESS = "filterLastDownloadIsSuccess"
