/*
 * Callbacks for an export download: progress, then the saved file path or an error message.
 */
package export.download

interface ExportListener {
    fun onProgress(progress: Int)

    fun onSuccess(path: String)

    fun onFailure(errorMsg: String?)
}
