/*
 * Plain record of a task report: URL, current and previous status, success flag, progress, message
 * and JSON text.
 */
package tv.athena.filetransfer.impl.model

internal data class Contact(
  var url: String,
  var status: Int,
  var isSuccessful: Boolean,
  var oldStatus: Int? = 0,
  var progress: Int? = 0,
  var msg: String? = null,
  var jsonString: String? = null
)
