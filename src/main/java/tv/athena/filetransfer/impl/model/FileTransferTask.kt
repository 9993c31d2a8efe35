/*
 * Mutable record for one transfer: its URL key, status code, type (FileTransferCenter uses 2001
 * for download and 2002 for upload) and the matching info object.
 */
package tv.athena.filetransfer.impl.model

import tv.athena.filetransfer.api.DownloadInfo
import tv.athena.filetransfer.api.UploadInfo

internal data class FileTransferTask(
    var url: String,
    var status: Int = 0,
    var type: Int = 0,
    var downloadInfo: DownloadInfo? = null,
    var uploadInfo: UploadInfo? = null
)
