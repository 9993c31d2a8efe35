/*
 * Upload state: file path, URL, completion flag, and bytes sent versus total.
 */
package app.upload.core

data class UploadResult(
    val filePath: String?,
    val url: String?,
    val complete: Boolean = true,
    val currSize: Long = 0L,
    val totalSize: Long = 0L
)
