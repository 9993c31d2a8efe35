/*
 * A transfer starts from a DownloadInfo or an UploadInfo with a callback. cancel, pause and
 * continuing then find the transfer by its URL, and continuing may be given a null callback.
 */
package tv.athena.filetransfer.api

/**
 * File transfer service: transfers are addressed by their URL.
 */
interface IFileTransferService {
    fun downloadFile(downloadInfo: DownloadInfo, callback: IFileTransferCallback)

    fun downloadMultipleFiles(downloadInfoList: MutableList<DownloadInfo>, callback: IMultipleFileTransferCallback)

    fun uploadFile(uploadInfo: UploadInfo, callback: IFileTransferCallback)

    fun cancel(url: String)

    fun pause(url: String)

    fun continuing(url: String, callback: IFileTransferCallback?)
}
