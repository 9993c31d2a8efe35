/*
 * Progress arrives as an Int, and a finished transfer gives its result as a JSON string.
 */
package tv.athena.filetransfer.api

/**
 * Progress and result of one transfer.
 */
interface IFileTransferCallback {
    fun onProgressChange(progress: Int)

    fun onComplete(jsonString: String)

    fun onFailure(errorCode: Int, errorInfo: String)

    fun onCanceled()

    fun onPaused()
}
