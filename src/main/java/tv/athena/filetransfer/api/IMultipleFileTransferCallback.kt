/*
 * Each per-file call carries its URL so the result can be matched to its entry in the batch. The
 * closing onComplete sums up the batch with isAllSuccess and the list of failed URLs.
 */
package tv.athena.filetransfer.api

/**
 * Progress and results of a batch of downloads; onComplete gets the failed URLs.
 */
interface IMultipleFileTransferCallback {
    fun onSingleProgressChange(url: String, progress: Int)

    fun onSingleComplete(url: String, filePath: String)

    fun onSingleFail(url: String, errorCode: Int, errorInfo: String)

    fun onComplete(isAllSuccess: Boolean, failUrls: List<String>)
}
