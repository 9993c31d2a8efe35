/*
 * Receives task events, each made of a URL, a status code and a payload.
 */
package tv.athena.filetransfer.impl.iface

internal interface SendMessageClient {
    fun sendMessage(url: String, status: Int = 0, response: Any)
}
