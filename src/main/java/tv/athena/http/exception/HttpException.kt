/*
 * An exception that carries an integer code alongside its message.
 */
package tv.athena.http.exception

class HttpException constructor(val code: Int, message: String) : Exception(message)
