/*
 * Lists the task operations a transfer center offers, each addressed by URL: create, delete,
 * pause, cancel and resume.
 */
package tv.athena.filetransfer.impl.iface

import tv.athena.filetransfer.impl.model.FileTransferTask

internal interface IFileTransferCenter {
    fun createTask(task: FileTransferTask)
    
    fun deleteTask(url: String, isDeleteFile: Boolean)

    fun pauseTask(url: String)

    fun cancelTask(url: String)
    
    fun continuing(url: String)
}
