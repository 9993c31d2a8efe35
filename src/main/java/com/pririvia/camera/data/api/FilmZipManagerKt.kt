/*
 * Store name and keys for the film download records kept in KvStore.
 */
package com.pririvia.camera.data.api

const val SP_KEY_HAD_DOWNLOAD = "hadStartDownload"
const val SP_NAME_DOWNLOAD = "Download"
const val SP_KEY_LAST_DOWNLOAD_TIP = "lastDownloadTip"
const val SP_KEY_LAST_DOWNLOAD_IS_SUCCESS = "lastDownloadIsSuccess"
