/*
 * The fraction done is currentSize divided by totalSize.
 */
package tv.athena.http.api.callback

/**
 * Upload progress: bytes written so far out of the body's total.
 */
interface IProgressListener {
    fun onProgressChange(totalSize: Long, currentSize: Long)
}
