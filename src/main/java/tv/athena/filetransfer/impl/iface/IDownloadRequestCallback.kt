/*
 * Errors and responses arrive as plain strings and progress as an Int, each tagged with the URL of
 * its request.
 */
package tv.athena.filetransfer.impl.iface

/**
 * Reports of the request managers, keyed by URL.
 */
interface IDownloadRequestCallback {
    fun onError(url: String, error: String)

    fun onProgress(url: String, progress: Int)

    fun onSuccess(url: String, response: String)
}
