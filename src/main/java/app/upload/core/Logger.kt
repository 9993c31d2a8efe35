/*
 * Contract for a logging sink: two methods, each taking a tag and a message.
 */
package app.upload.core

interface Logger {

    fun d(tag: String, message: String)

    fun i(tag: String, message: String)

}
