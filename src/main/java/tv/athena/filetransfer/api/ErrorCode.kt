/*
 * Result codes counted up from SUCCESS = 0, e.g. ACCESS_FAIL = 5.
 */
package tv.athena.filetransfer.api

object ErrorCode{
    val SUCCESS = 0
    var EXITED = SUCCESS + 1

    var CREATE_TASK_FAIL= SUCCESS + 2

    var TRANSFER_FAIL = SUCCESS + 3

    var TIMEOUT = SUCCESS + 4

    var ACCESS_FAIL = SUCCESS + 5

}
