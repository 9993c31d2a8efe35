/*
 * Declares no state; the implementation decides what execute and cancel do.
 */
package tv.athena.util.permissions.request

/**
 * Handed to a rationale: execute goes on with the request, cancel ends it as denied.
 */
interface IRequestExecutor {

    fun execute()

    fun cancel()
}
