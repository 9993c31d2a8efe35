/*
 * Each acquireCpuWakeLock call is paired with releaseCpuWakeLock for when the work ends.
 */
package tv.athena.filetransfer.impl.iface

/**
 * Lets the transfer center hold the service's CPU wake lock while tasks run.
 */
interface IFileTransferProcessCallback {
    fun acquireCpuWakeLock()

    fun releaseCpuWakeLock()
}
